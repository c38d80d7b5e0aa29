/*
 * Packs an id, the permission names and a numeric permission id, in that order, into an
 * OnPermissionRequest event.
 */
package bridge.event

object OnPermissionRequestFactory: (String, List<String>, Int) -> BrowserEvent {
    override operator fun invoke(
        id: String, permissionList: List<String>,
        permissionId: Int
    ): BrowserEvent {
        return BrowserEvent.OnPermissionRequest(id, permissionList, permissionId)
    }
}
