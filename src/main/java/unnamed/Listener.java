package unnamed;

public interface Listener {
    void onResult(Callback2 result);
}
