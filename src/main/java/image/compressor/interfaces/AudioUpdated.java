package image.compressor.interfaces;

/**
 * Told by AudioExtractor when a file is done; loops_count is the batch index it was given.
 */
public interface AudioUpdated {
    void Notify();

    void MultiAudioNotify(int loops_count);
}
