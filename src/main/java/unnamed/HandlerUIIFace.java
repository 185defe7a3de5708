package unnamed;

/**
 * UI callback interface with primary and secondary actions.
 */
public interface HandlerUIIFace
{
    /**
     * Implementations handle the primary action here and the secondary one in onSecondary.
     */
    void onPrimary();
    void onSecondary();
}
