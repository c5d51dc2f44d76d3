#!/usr/bin/env bash
# Android build step for a plain-Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# has copied every AAR dependency to target/aar/{main,test}/<groupId>.<artifactId>-<version>.aar
#  1. makes sure Debian's aapt and android-framework-res are there (installs them as root if not)
#  2. puts the AARs' classes.jar (and libs/*.jar) on the class path by unzipping them into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  3. merges the libraries' manifests into target/AndroidManifest.xml (scripts/merge-manifests.py)
#  4. runs aapt once over the app's res plus every AAR's res: R.java for the app package and for
#     each library package whose classes use their own R (numeric, final ids), and a resource apk
# Usage: android-res.sh BASEDIR BUILD_DIR APP_PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
basedir=$1; build=$2; app_pkg=$3; framework=$4
FRAMEWORK_API=${FRAMEWORK_API:-29}   # android-framework-res 10.0.0+r36 = Android 10 = API 29

need_pkgs=()
command -v aapt >/dev/null 2>&1 || need_pkgs+=(aapt)
[ -f "$framework" ] || need_pkgs+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need_pkgs+=(unzip)
command -v python3 >/dev/null 2>&1 || need_pkgs+=(python3)
if [ ${#need_pkgs[@]} -gt 0 ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    echo "android-res: installing ${need_pkgs[*]} with apt-get" >&2
    apt-get update -qq >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need_pkgs[@]}" >/dev/null
  else
    echo "android-res: missing ${need_pkgs[*]}: run 'apt-get install aapt android-framework-res unzip python3'" >&2
    exit 1
  fi
fi

aars_main=$build/aar/main
aars_test=$build/aar/test
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/r"

# target/aar is emptied before each copy (maven-clean-plugin, phase initialize), so it holds exactly
# this build's AARs; when that set changes, clear the class folders too so that no class of an old
# library version stays behind
stamp=$build/aar-set.md5
now=$(cd "$build/aar" && ls main/*.aar test/*.aar 2>/dev/null | sort | md5sum | cut -c1-32)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" != "$now" ]; then
  echo "android-res: AAR set changed: clearing target/classes and target/test-classes" >&2
  rm -rf "$build/classes" "$build/test-classes" "$build/maven-status"
  mkdir -p "$build/classes" "$build/test-classes"
fi
echo "$now" > "$stamp"

# --- 1. unzip each copied <groupId>.<artifactId>-<version>.aar into a folder of the same name ---
for f in "$aars_main"/*.aar "$aars_test"/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 'assets/*' 2>/dev/null || [ $? -eq 11 ]
  # AAR res is written for aapt2; rewrite the two forms aapt (v1) rejects:
  #   <id name="x"/>                       -> <item type="id" name="x"/>
  #   <attr format="float" name="android:alpha"/> inside a styleable -> <attr name="android:alpha"/>
  #   a forward reference "@id/x" in a layout (x declared further down) -> "@+id/x"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    find "$d/res" -path '*/layout*/*.xml' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    # framework-res.apk is API 29: resource folders for API 30+ (-v30, -v31, ...) cannot link (they name
    # @android: resources that API 29 lacks), so they are dropped; the base folders stay.
    for q in "$d"/res/*-v[0-9]*; do
      [ -d "$q" ] || continue
      lvl=${q##*-v}
      if [ "$lvl" -gt "$FRAMEWORK_API" ] 2>/dev/null; then echo "android-res: dropping ${q#$build/} (API $lvl > $FRAMEWORK_API)" >&2; rm -rf "$q"; fi
    done
  fi
done

# --- 2. AAR classes onto the class path --------------------------------------------------------
unpack_classes() {  # $1 = dir of unpacked AARs, $2 = destination classes dir
  local d j
  [ -d "$1" ] || return 0
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  return 0
}
unpack_classes "$aars_main" "$build/classes"
unpack_classes "$aars_test" "$build/test-classes"

# --- 3. aapt -----------------------------------------------------------------------------------
# -S order = priority (aapt: first match wins): app res first, then libraries; consumers before
# the libraries they build on (material before appcompat before core), the rest in name order.
res_args=(-S "$basedir/src/main/res")
extra_pkgs=()
ordered=()
for first in com.google.android.material.material- androidx.appcompat.appcompat- androidx.appcompat.appcompat-resources-; do
  for d in "$aars_main"/"$first"[0-9]*/; do [ -d "$d" ] && ordered+=("$d"); done
done
for d in "$aars_main"/*/; do
  case " ${ordered[*]-} " in *" $d "*) ;; *) ordered+=("$d");; esac
done
for d in "${ordered[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
  # a library whose R.txt is not empty has classes that read its own R class
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then extra_pkgs+=("$pkg"); fi
  fi
done
extra=$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)

# merged manifest: the app's plus the libraries' components and meta-data
lib_manifests=()
for d in "${ordered[@]}"; do [ -f "$d/AndroidManifest.xml" ] && lib_manifests+=("$d/AndroidManifest.xml"); done
python3 "$basedir/scripts/merge-manifests.py" "$basedir/src/main/AndroidManifest.xml" "$build/AndroidManifest.xml" "$app_pkg" "${lib_manifests[@]}"

assets_args=()
[ -d "$basedir/src/main/assets" ] && assets_args=(-A "$basedir/src/main/assets")

rm -rf "$build/generated-sources/r"; mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$build/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$extra" \
  -J "$build/generated-sources/r" \
  -F "$build/resources.apk"
echo "android-res: aapt made R for $app_pkg and $(echo "$extra" | tr ':' '\n' | wc -l) library packages, resources.apk from $(( ${#res_args[@]} / 2 )) res dirs"
