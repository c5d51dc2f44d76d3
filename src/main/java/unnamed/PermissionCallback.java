package unnamed;

/** A PermissionHelper callback that does nothing (SplashActivity's one-time PermissionManager setup). */
public class PermissionCallback implements PermissionHelper.OnPermissionCallback {
}
