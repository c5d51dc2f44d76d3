#!/usr/bin/env python3
"""Minimal Android manifest merger (what Gradle's merger does for the parts that matter here).

Usage: merge-manifests.py APP_MANIFEST OUT_MANIFEST APP_PACKAGE LIB_MANIFEST...

Library components and meta-data are needed at run time: Firebase, for one, finds its
registrars through <meta-data> under com.google.firebase.components.ComponentDiscoveryService
declared in each library's manifest. Rules kept:
  - ${applicationId} -> the app package; ".Foo" names -> the library package + ".Foo"
  - <uses-permission> added once per name
  - <application> children (activity, service, receiver, provider, meta-data, ...) added once per
    (tag, android:name); when both declare it, the child <meta-data>/<intent-filter> are merged in
  - an app element with tools:node="remove" drops that component; tools:* attributes are dropped
  - <queries> (API 30+, unknown to aapt with an API 29 framework) and library <uses-sdk> are skipped
"""
import sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
T = '{http://schemas.android.com/tools}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', T[1:-1])


def load(path, app_pkg):
    text = open(path, encoding='utf-8').read().replace('${applicationId}', app_pkg)
    return ET.fromstring(text)


def full_name(name, pkg):
    if name and name.startswith('.'):
        return pkg + name
    if name and '.' not in name and pkg:
        return pkg + '.' + name
    return name


def strip_tools(el):
    for k in [k for k in el.attrib if k.startswith(T)]:
        del el.attrib[k]
    for c in el:
        strip_tools(c)


def main():
    app_path, out_path, app_pkg, libs = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
    root = load(app_path, app_pkg)
    app = root.find('application')
    if app is None:
        app = ET.SubElement(root, 'application')
    removed = set()
    index = {}
    for c in list(app):
        name = full_name(c.get(A + 'name'), app_pkg)
        if c.get(T + 'node') == 'remove':
            removed.add((c.tag, name))
            app.remove(c)
            continue
        index[(c.tag, name)] = c
    perms = {p.get(A + 'name') for p in root.findall('uses-permission')}

    for lib in libs:
        try:
            lroot = load(lib, app_pkg)
        except ET.ParseError as e:
            print(f'merge-manifests: skipping {lib}: {e}', file=sys.stderr)
            continue
        lpkg = lroot.get('package', '')
        for p in lroot.findall('uses-permission'):
            n = p.get(A + 'name')
            if n not in perms:
                perms.add(n)
                strip_tools(p)
                root.insert(list(root).index(app), p)
        lapp = lroot.find('application')
        if lapp is None:
            continue
        for c in lapp:
            name = c.get(A + 'name')
            if name and c.tag != 'meta-data':
                name = full_name(name, lpkg)
                c.set(A + 'name', name)
            key = (c.tag, name)
            if key in removed:
                continue
            strip_tools(c)
            have = index.get(key)
            if have is None:
                index[key] = c
                app.append(c)
                continue
            for k, v in c.attrib.items():
                have.attrib.setdefault(k, v)
            metas = {m.get(A + 'name') for m in have.findall('meta-data')}
            filters = {ET.tostring(f) for f in have.findall('intent-filter')}
            for sub in c:
                if sub.tag == 'meta-data' and sub.get(A + 'name') not in metas:
                    have.append(sub)
                elif sub.tag == 'intent-filter' and ET.tostring(sub) not in filters:
                    have.append(sub)
    for q in root.findall('queries'):
        root.remove(q)
    strip_tools(root)
    ET.ElementTree(root).write(out_path, encoding='utf-8', xml_declaration=True)


if __name__ == '__main__':
    main()
