package image.compressor.interfaces;

/**
 * Told by MediaListAdapter when its last file is deleted.
 */
public interface RecylerViewUpdated {
    void NoItemAvailable();
}
