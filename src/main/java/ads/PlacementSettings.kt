package ads

/**
 * How a placement reaches the SDK: the delegate that loads and shows its ads, none for a placement
 * that the SDK doesn't know.
 */
class PlacementSettings(val placementEvent: PlacementImpl.PlacementEvent? = null)
