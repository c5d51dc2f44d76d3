package unnamed;

/**
 * The value RemoteDataService exchanges; it declares no members.
 */
public class RemoteParcel {
}
