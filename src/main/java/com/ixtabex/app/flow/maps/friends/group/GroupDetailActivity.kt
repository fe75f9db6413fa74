/*
 * Shows one group's members from the shared maps store and runs the group operations (load,
 * rename, delete, remove members, add friends) through Android loaders. Each onResume subscribes
 * to MapsEventBus. On every store change it rebuilds a DetailState and applyState renders it, and
 * onPause drops the subscription. User actions either dispatch events or restart a loader with a
 * Bundle of ids; the matching inner callbacks class builds the loader from that Bundle and, when
 * it finishes, dispatches the result back to the bus or finishes the activity. The view therefore
 * changes only through the store, and edit mode is an ActionMode whose start and end switch edit
 * mode and selection in the store.
 */
package com.ixtabex.app.flow.maps.friends.group

import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v7.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.dialogs.AlertDialogInfo
import com.ixtabex.app.dialogs.ConfirmDialog
import com.ixtabex.app.dialogs.NameDialog
import com.ixtabex.app.dialogs.PinDetailsListener
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.friends.adapters.UserListAdapter
import com.ixtabex.app.flow.maps.network.RemoteResult
import com.ixtabex.app.flow.maps.network.ResponseGroup
import com.ixtabex.app.flow.maps.network.ResponseGroupAdmin
import com.ixtabex.app.flow.maps.network.ResponseGroupUser
import com.ixtabex.app.flow.maps.store.ClickAction
import com.ixtabex.app.flow.maps.store.DetailState
import com.ixtabex.app.flow.maps.store.ErrorMessages
import com.ixtabex.app.flow.maps.store.GroupNotFoundException
import com.ixtabex.app.flow.maps.store.MapsEventBus
import com.ixtabex.app.flow.maps.store.MapsState
import com.ixtabex.app.flow.maps.store.SelectedGroup
import com.ixtabex.app.flow.maps.store.UserItem
import com.ixtabex.app.util.DistanceFormatter
import com.ixtabex.app.util.ext.AppComponent
import com.ixtabex.app.util.ext.setVisible
import kotlinx.android.synthetic.main.activity_maps_group_detail.*

class GroupDetailActivity : BaseActivity(), PinDetailsListener,
        NameDialog.NameDialogListener {

    // Set in onResume to the function returned by MapsEventBus.subscribe and invoked in onPause,
    // so store updates reach applyState only while the activity is resumed.
    private var unsubscribe: (() -> Unit)? = null
    // Last DetailState that was rendered, used by applyState to skip redundant redraws; null until
    // the first store update arrives.
    private var state: DetailState? = null
    // Captured in onCreateActionMode, so it stays null until edit mode is first entered and the
    // enable toggle in applyState does nothing before then.
    private var deleteMenuItem: MenuItem? = null
    private var actionMode: ActionMode? = null

    // Each operation has its own loader id, so restartLoader replaces only a pending request of
    // the same kind and leaves the others running.
    private val loadGroupLoaderId = 101
    private val loadUserLoaderId = 102
    private val deleteGroupLoaderId = 103
    private val removeUsersLoaderId = 104
    private val renameGroupLoaderId = 105

    // Request keys handed to ConfirmDialog; onDialogAction compares the returned action with them
    // to tell group deletion from member removal.
    private val deleteGroupKey = "keyDeleteGroup"
    private val deleteUsersKey = "keyDeleteUsers"

    // Bundle keys written by the methods that restart loaders and read back in each callbacks'
    // onCreateLoader; idKey also reads the group id from the launching intent.
    private val groupIdKey = "groupId"
    private val userIdKey = "userId"
    private val usersIdsKey = "usersIds"
    private val idKey = "id"
    private val nameKey = "name"

    // One callbacks instance per loader kind, reused on every restartLoader call, so
    // GroupUsersLoaderCallbacks keeps the group id of its last request between calls.
    private val actionModeCallback = ActionModeCallback()
    private val groupUsersLoaderCallbacks = GroupUsersLoaderCallbacks()
    private val groupLoaderCallbacks = GroupLoaderCallbacks()
    private val deleteGroupCallbacks = DeleteGroupCallbacks()
    private val removeUsersCallbacks = RemoveUsersCallbacks()
    private val renameGroupCallbacks = RenameGroupCallbacks()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_maps_group_detail)
     }

    override fun onResume() {
        super.onResume()
        // The subscription is made before showGroup runs, so the loading flag and user list
        // dispatched by that request reach this listener.
        unsubscribe = MapsEventBus.subscribe { mapsState ->
            applyState(buildStateFrom(mapsState))
        }
        // The intent's id extra defaults to -1 when it is absent.
        showGroup(intent.getIntExtra(idKey, -1))
    }

    override fun onPause() {
        super.onPause()
        unsubscribe?.invoke()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Admin and member menus are chosen by comparing the group admin's id with the current
        // user's id; when neither the group nor the user is known, both sides are null and
        // therefore equal, so the admin menu is inflated.
        when {
            MapsEventBus.state().selectedGroup?.admin?.id ==
                    AppComponent.from(this@GroupDetailActivity).currentUser()?.id -> menuInflater.inflate(R.menu.menu_group_admin, menu)
            MapsEventBus.state().selectedGroup?.admin?.id != AppComponent
                    .from(this@GroupDetailActivity).currentUser()?.id -> menuInflater.inflate(R.menu.menu_group_user, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var consumed = true
        // Builds a fresh DetailState from the current store snapshot so menu actions act on the
        // latest group; throws GroupNotFoundException if no group is selected.
        val state = buildStateFrom(MapsEventBus.state())
        when (item?.itemId) {
            R.id.menuGroupLeave -> {
                state.leaveAction.invoke(Unit)
            }
            R.id.menuGroupRename -> {
                state.renameAction.invoke(Unit)
            }
            R.id.menuGroupDelete -> {
                state.deleteAction.invoke(Unit)
            }
            R.id.menuGroupEdit -> {
                // Entering edit mode starts the action bar and turns edit mode on in the store;
                // onDestroyActionMode turns it off again and clears the selection.
                actionMode = startSupportActionMode(actionModeCallback)
                MapsEventBus.dispatch(MapEvents.SetEditMode(true))
            }
            else -> consumed = super.onOptionsItemSelected(item)
        }

        return consumed
    }

    private fun showGroup(groupId: Int) {
        val bundle = Bundle()
        bundle.putInt(idKey, groupId)
        // restartLoader discards any earlier loader with this id and asks
        // GroupUsersLoaderCallbacks for a new one built from the bundle; the loading flag in the
        // store then shows the progress bar.
        supportLoaderManager.restartLoader(loadGroupLoaderId, bundle, groupUsersLoaderCallbacks)
        MapsEventBus.dispatch(MapEvents.SetLoading(true))
    }

    private fun applyState(API_result: DetailState) {
        // Rendering is skipped when the new state equals the one last applied.
        if (state != API_result) {
            state = API_result

            supportActionBar?.title = API_result.title

            val progressBar: ProgressBar = pbGroupDetail
            progressBar.setVisible(API_result.isLoading)

            val layout: LinearLayout = llGroupUserContainer
            layout.setVisible(!API_result.isLoading)

            val addFriendsBtn: Button = btnAddFriends
            addFriendsBtn.setVisible(
                    API_result.addUsersAction != null)

            // The listener is recreated on every render so that it invokes the add action of the
            // current state; the button is hidden whenever that action is null.
            btnAddFriends.setOnClickListener(AddFriendsClickListener(API_result))

            val list: ListView = lvGroupUserList
            list.adapter = UserListAdapter(
                    this@GroupDetailActivity, API_result.users)

            // Delete is enabled only while at least one member is selected, and the action mode
            // title follows the selection count.
            deleteMenuItem?.isEnabled = API_result.selectedUserIds.isNotEmpty()
            actionMode?.title = API_result.editTitle
        }
    }

    private fun buildStateFrom(mapsState: MapsState): DetailState {
        val group = mapsState.selectedGroup ?: throw GroupNotFoundException("Cannot found group to show")

        val isLoading = group.isLoading
        val groupName = group.name
        val groupSelectable = group.isEditMode
        // With no selection the plain edit title is used; with 3 selected members, the
        // selected-count string is formatted with 3.
        val groupEditTitle =
                when {
                    group.selectedUserIds.isEmpty() -> getString(R.string.GPS_Groups_Details_Edit)
                    else -> getString(R.string.GPS_Groups_Details_Edit_Selected, group.selectedUserIds.size)
                }


        val groupUserSelected = group.selectedUserIds

        val adminId = group.admin.id
        // Only the group admin may add friends to the group
        val addUserAction =
                if (adminId == AppComponent.from(this).currentUser()?.id) ClickAction<Unit> {
                val list = MapsEventBus.state().friendsState.friends
                val list1 = MapsEventBus.state().selectedGroup?.users ?: emptyList()
                MapsEventBus.dispatch(MapEvents.PrepareAddToGroup(list, list1))
                openActivity(AddToGroupActivity::class.java)
            } else null


        // Every member is turned into a UserItem and then passed through MemberFilter; in edit
        // mode a group of 5 that includes the admin yields 4 rows.
        val groupUsers =group.users
                .asSequence()
                .map { buildUserItem(it, group.admin, group.isEditMode, group.selectedUserIds) }
                .filter(MemberFilter(group))
                .toList()

        // Opens NameDialog prefilled with the current name; the entered name comes back through
        // onNameEntered into renameGroup.
        val renameGroupAction =
                ClickAction<Unit> {
                    val title = getString(R.string.GPS_Groups_RenameGroup_Title)
                    val nameDialog = NameDialog.newInstance(group.name, title)
                    nameDialog.show(supportFragmentManager, "")
                }

        // Deletion first asks for confirmation, and OK returns through onDialogAction with
        // deleteGroupKey.
        val removeGroupAction =
                ClickAction<Unit> {

                    val info = AlertDialogInfo(
                            getString(R.string.General_Alert_Warning),
                            getString(R.string.GPS_Groups_Details_Dialog_Text, group.name),
                            getString(R.string.General_Alert_Ok),
                            getString(R.string.General_Alert_Cancel))

                    val dialog =
                            ConfirmDialog.newInstance(info, deleteGroupKey)

                    dialog.show(supportFragmentManager, "")
                }

        // Sends the group id and the current user id (-1 when there is no user) to
        // GroupInfoLoader; GroupLoaderCallbacks finishes the activity once the request returns a
        // value.
        val loadUserAction =
                ClickAction<Unit> {
                    val bundle = Bundle()
                    bundle.putInt(groupIdKey, group.id)
                    bundle.putInt(userIdKey, AppComponent.from(this).currentUser()?.id ?: -1)
                    supportLoaderManager.restartLoader(loadUserLoaderId, bundle, groupLoaderCallbacks)
                    MapsEventBus.dispatch(MapEvents.SetLoading(true))
                }

        // Arguments are positional and must follow the order of DetailState's constructor.
        return DetailState(
                isLoading,
                groupName,
                groupSelectable,
                groupEditTitle,
                groupUserSelected,
                addUserAction,
                groupUsers,
                renameGroupAction,
                loadUserAction,
                removeGroupAction)
    }

    // Confirmation results are routed by key; any other key is ignored.
    override fun onDialogAction(action: String?) {
        if (action == deleteGroupKey) {
            val bundle = Bundle()
            bundle.putInt(groupIdKey, MapsEventBus.state().selectedGroup?.id ?: -1)
            supportLoaderManager.restartLoader(deleteGroupLoaderId,
                    bundle, deleteGroupCallbacks)
            MapsEventBus.dispatch(MapEvents.SetLoading(true))
        } else if (action == deleteUsersKey) {
            // Removal uses the selection held in the store at confirmation time; with no selected
            // group this becomes id -1 and an empty list.
            val groupId = MapsEventBus.state().selectedGroup?.id ?: -1
            val usersIds = MapsEventBus.state().selectedGroup?.selectedUserIds ?: emptyList()
            removeUsers(groupId, usersIds)
        }
    }

    // Cancelling a dialog leaves the store and the view unchanged.
    override fun onCancel() {
    }

    override fun onNameEntered(newName: String) {
        renameGroup(newName)
    }

    private fun buildUserItem(user: ResponseGroupUser, admin: ResponseGroupAdmin,
                              isGroupSelectable: Boolean, selectedUsers:List<Int>): UserItem {
        // The first character of the username is the initial, so the username must be non-empty.
        return UserItem(user.avatar,
                user.username[0],
                user.username,
                when (AppComponent.from(this).currentUser()?.id) {
                    user.id-> ""
                    else ->
                        DistanceFormatter.format(user.distance, MapsEventBus.state().settings
                                .distanceUnits)
                },
                user.id == admin.id,
                selectedUsers.contains(user.id),
                isGroupSelectable,
                when {
                    // Rows are clickable only in edit mode, where a click toggles the member's
                    // selection in the store and the subscription re-renders the list.
                    isGroupSelectable-> ClickAction<Unit> {
                        MapsEventBus.dispatch(MapEvents.ToggleUserSelection(user.id))
                    }
                    else->null
                })
    }

    private fun removeUsers(groupId: Int, usersIds: List<Int>) {
        // The loading flag is raised before the loader restarts, so the list is hidden while the
        // removal runs.
        MapsEventBus.dispatch(MapEvents.SetLoading(true))
        val bundle = Bundle()
        bundle.putInt(groupIdKey, groupId)
        bundle.putIntegerArrayList(usersIdsKey, ArrayList(usersIds))
        supportLoaderManager.restartLoader(removeUsersLoaderId, bundle, removeUsersCallbacks)
    }

    private fun renameGroup(name: String) {
        MapsEventBus.dispatch(MapEvents.SetLoading(true))
        val bundle = Bundle()
        // Falls back to 0, not -1, when no group is selected.
        bundle.putInt(idKey, MapsEventBus.state().selectedGroup?.id ?: 0)
        bundle.putString(nameKey, name)
        supportLoaderManager.restartLoader(renameGroupLoaderId, bundle, renameGroupCallbacks)
    }

    // Drives the edit-mode action bar, whose single handled item asks to confirm removal of the
    // selected members.
    inner class ActionModeCallback : ActionMode.Callback {

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            // Only the delete item is acted on, but every click is reported as handled by
            // returning true.
            if (item?.itemId==R.id.menuGroupDelete){
                val info = AlertDialogInfo(
                        getString(R.string.General_Alert_Warning),
                        getString(R.string.GPS_Groups_Details_RemoveAlert_Text),
                        getString(R.string.General_Alert_Ok),
                        getString(R.string.General_Alert_Cancel))

                val dialog = ConfirmDialog.newInstance(info, deleteUsersKey)

                dialog.show(supportFragmentManager, "")
            }
            return true
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            mode?.menuInflater?.inflate(R.menu.menu_group_edit_mode, menu)
            // Kept so that applyState can enable or disable delete as the selection changes.
            deleteMenuItem = menu?.findItem(R.id.menuGroupDelete)
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            // Runs however the mode ends, including after RemoveUsersCallbacks finishes it, so
            // edit mode and the selection never outlive the action bar.
            MapsEventBus.dispatch(MapEvents.SetEditMode(false))
            MapsEventBus.dispatch(MapEvents.ClearSelection())
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return true
        }

    }

    inner class GroupUsersLoaderCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<List<ResponseGroupUser>>> {

        /**
         * Group id read from the bundle of the most recent onCreateLoader call.
         */
        private var loadedGroupId: Int? = null

        override fun onLoadFinished(loaderUser: Loader<RemoteResult<List<ResponseGroupUser>>>, apiResultUser: RemoteResult<List<ResponseGroupUser>>) {
            // On success only the users are dispatched; the loading flag is cleared here only on
            // the error path.
            apiResultUser.value?.also {
                MapsEventBus.dispatch(MapEvents.SetGroupUsers(it))
            }
            apiResultUser.error?.apply {
                MapsEventBus.dispatch(MapEvents.SetLoading(false))
                Toast.makeText(this@GroupDetailActivity,
                        ErrorMessages.format(this@GroupDetailActivity, this.message),
                        Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCreateLoader(loaderId: Int, bundle: Bundle?):
                Loader<RemoteResult<List<ResponseGroupUser>>> {

            // Null when no bundle is given, which the next line turns into -1.
            loadedGroupId = bundle?.getInt(idKey, -1)

            return GroupUsersLoader(
                    loadedGroupId ?: -1, this@GroupDetailActivity)

        }

        override fun onLoaderReset(loaderUser: Loader<RemoteResult<List<ResponseGroupUser>>>) {

        }
    }

    inner class GroupLoaderCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<ResponseGroup>> {

        override fun onLoadFinished(loaderGroup: Loader<RemoteResult<ResponseGroup>>, apiResultGroup: RemoteResult<ResponseGroup>) {
            // Loading is cleared before either branch, so it drops whether the request succeeded
            // or failed.
            MapsEventBus.dispatch(MapEvents.SetLoading(false))
            // Any returned group finishes the activity and takes the user back.
            apiResultGroup.value?.apply {
                finish()
            }
            apiResultGroup.error?.apply {
                Toast.makeText(this@GroupDetailActivity, ErrorMessages.format(this@GroupDetailActivity, this.message),
                        Toast.LENGTH_SHORT).show()
            }

        }

        override fun onCreateLoader(loaderId: Int, bundle: Bundle?):
                Loader<RemoteResult<ResponseGroup>> {
            return GroupInfoLoader(
                    bundle?.getInt(groupIdKey,-1) ?: -1, bundle?.getInt(userIdKey, -1) ?: -1, this@GroupDetailActivity)

        }

        override fun onLoaderReset(loaderGroup: Loader<RemoteResult<ResponseGroup>>) {

        }
    }

    inner class DeleteGroupCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {

        override fun onLoadFinished(loaderDelete: Loader<RemoteResult<Boolean>>, apiResultDelete: RemoteResult<Boolean>) {
            MapsEventBus.dispatch(MapEvents.SetLoading(false))
            // apply runs for any non-null Boolean, false included, so any returned value finishes
            // the activity.
            apiResultDelete.value?.apply {
                finish()
            }
            apiResultDelete.error?.apply {
                Toast.makeText(this@GroupDetailActivity,
                        ErrorMessages.format(this@GroupDetailActivity, this.message),
                        Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCreateLoader(loaderId: Int, bundle: Bundle?):
                Loader<RemoteResult<Boolean>> {
            return DeleteGroupLoader(bundle?.getInt(groupIdKey, -1) ?: -1, this@GroupDetailActivity)

        }

        override fun onLoaderReset(loaderDelete: Loader<RemoteResult<Boolean>>) {

        }
    }

    inner class RemoveUsersCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<List<ResponseGroupUser>>> {
        override fun onLoadFinished(loaderRemove: Loader<RemoteResult<List<ResponseGroupUser>>>, apiResultRemove: RemoteResult<List<ResponseGroupUser>>) {
            apiResultRemove.value?.apply {
                // Finishing the action mode triggers onDestroyActionMode, which leaves edit mode
                // and clears the selection before the new member list is stored.
                actionMode?.finish()
                MapsEventBus.dispatch(MapEvents.SetGroupUsers(this))
            }
            apiResultRemove.error?.apply {
                MapsEventBus.dispatch(MapEvents.SetLoading(false))
                Toast.makeText(this@GroupDetailActivity,
                        ErrorMessages.format(this@GroupDetailActivity, this.message),
                        Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCreateLoader(loaderId: Int, bundle: Bundle?):
                Loader<RemoteResult<List<ResponseGroupUser>>> {
            // A missing id list becomes an empty list.
            return RemoveUsersLoader(bundle?.getInt(groupIdKey, -1) ?: -1,
                    bundle?.getIntegerArrayList(usersIdsKey) ?: emptyList(), this@GroupDetailActivity)

        }

        override fun onLoaderReset(loaderRemove: Loader<RemoteResult<List<ResponseGroupUser>>>) {

        }
    }

    inner class RenameGroupCallbacks : LoaderManager.LoaderCallbacks<RemoteResult<ResponseGroup>> {
        override fun onLoadFinished(loaderRename: Loader<RemoteResult<ResponseGroup>>, apiResultRename: RemoteResult<ResponseGroup>) {
            MapsEventBus.dispatch(MapEvents.SetLoading(false))
            // On success the group name held in the store is updated from the result, and the
            // title follows on the next render.
            apiResultRename.value?.apply {
                MapsEventBus.dispatch(MapEvents.SetGroupName(name))
            }
            apiResultRename.error?.also {
                MapsEventBus.dispatch(MapEvents.SetLoading(false))
                Toast.makeText(this@GroupDetailActivity,
                        ErrorMessages.format(this@GroupDetailActivity, it.message),
                        Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCreateLoader(loaderId: Int, bundle: Bundle?):
                Loader<RemoteResult<ResponseGroup>> {
            // RenameGroupLoader takes the context first, then the group id and the name, with ""
            // when the name is missing.
            return RenameGroupLoader(this@GroupDetailActivity,
                    bundle?.getInt(idKey, -1) ?: -1, bundle?.getString(nameKey, "")
                    ?: "")

        }

        override fun onLoaderReset(loaderRename: Loader<RemoteResult<ResponseGroup>>) {
        }
    }

    // Hides the admin from the member list while the group is being edited
    inner class MemberFilter constructor(private val selected: SelectedGroup) : (UserItem) -> Boolean {

        /**
         * Edit mode with an admin row gives false and drops the row; outside edit mode every row
         * passes, admins included.
         */
        override fun invoke(p1: UserItem): Boolean {
            val filter = !selected.isEditMode || !p1.isAdmin
            return filter
        }
    }

    inner class AddFriendsClickListener constructor(private val detail: DetailState) : View.OnClickListener {

        /**
         * Runs the add action captured when this listener was made; a null action makes the click
         * do nothing.
         */
        override fun onClick(v: View?) {
            detail.addUsersAction?.invoke(Unit)
        }
    }
}
