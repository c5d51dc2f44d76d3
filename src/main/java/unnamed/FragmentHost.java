package unnamed;

/** Marker for the activity that hosts the home fragments (MotherActivity). */
public interface FragmentHost {
}
