package unnamed;

/** What the host activity may call on its fragments. */
public interface FragmentCallback {

    /** Reload the module grid (BannerModuleFragment). */
    default void reloadModules(int flag, String sourceID, String eventId, boolean classProcess) {
    }
}
