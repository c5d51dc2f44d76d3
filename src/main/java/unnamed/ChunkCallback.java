package unnamed;

/**
 * Receives what a BaseChunkReceiver read from a bundle.
 */
public interface ChunkCallback<T> {
    void setResult(T result);
}
