package unnamed;

/**
 * The preferences DependencyFactory hands to a SessionManager; it declares no members.
 */
public class PreferenceStore {
}
