package info.zalritra.lbgooglemap.ultis;

/**
 * Handed to Map4DistanceMapActivity.getCurrentLocation: a non-null receiver lets the location
 * client start. It is never called back.
 */
public interface LocationReceiver {
}
