/*
 * Backs the subscribers screen: it keeps a live follower count from the Realtime Database, reads
 * followers and the user's groups from Firestore, and pushes the results into LiveData fields or
 * straight into the SubscribersActivity it is handed. Group state lives in listGroups, which a
 * Firestore snapshot listener fills and trims, while listAllGroups carries a copy deduplicated by
 * name for observers. Search results are kept in listSearch: the first search queries Firestore,
 * and later ones filter what is already there. Create, rename, delete and forced-unfollow calls
 * write to Firestore and then update the activity's views in their success callbacks.
 */
package com.daldenia.impact.ui.screens.main.subscriber

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.R
import com.daldenia.impact.model.Follow
import com.daldenia.impact.model.Group
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import java.util.Date

class SubscriberController {

    var listSubscribers: ArrayList<Follow> =   arrayListOf<Follow>()
    /**
     * Once non-empty, getSubscriberByUsername narrows this list in place instead of querying
     * Firestore, so a later search can only return entries an earlier one kept.
     */
    var listSearch: MutableList<Follow> = arrayListOf()
    /**
     * Working list of groups: the "all" entry sits at index 0, a group named "Private" is put at
     * index 1, and other groups are appended in the order Firestore reports them.
     */
    var listGroups: ArrayList<Group> = arrayListOf()
    /**
     * Observers receive listGroups deduplicated by name, so two groups sharing a name show as one,
     * the first in list order.
     */
    var listAllGroups = MutableLiveData<ArrayList<Group>>()
    var nbOfSubscribers  =  MutableLiveData<Int>()
    fun getMutableLiveDataGroups():LiveData<ArrayList<Group>>{
        return listAllGroups
    }
    fun getMutableLiveDataNumberOfSubscribers():LiveData<Int>{
        return nbOfSubscribers
    }


   fun getNumberOfSubscribers(currentUserId: String){

       val database = FirebaseDatabase.getInstance()
       val followsRef = database.reference
           .child("counters")
           .child("totalFollowers")
           .child(currentUserId)
       // The listener stays registered: it fires once with the current value and again on every
       // change to the counter, and each call attaches another one.
       followsRef.addValueEventListener(object : ValueEventListener {
           override fun onDataChange(snapshot: DataSnapshot) {
               var followCount = 0
               // A missing counter node gives a null value and counts as 0; integers stored in the
               // Realtime Database come back as Long, hence the cast and the narrowing to Int.
               if (snapshot.value != null) {
                   followCount =   (snapshot.value as Long).toInt()
               }
               nbOfSubscribers.postValue(followCount)

           }

           override fun onCancelled(databaseError: DatabaseError) {
           }
       })
    }

      fun getSubscriberByUsername(subscriberActivity: SubscribersActivity,  database: FirebaseFirestore, username: String, currentUserId: String){
          // With results already cached, the search runs in memory as a case-insensitive prefix
          // match, so "ab" keeps both "Abc" and "abd", and the current user's own entry is left
          // out.
          if(!listSearch.isNullOrEmpty()){

              val currentList = arrayListOf<Follow>()
              for (sub in listSearch){
                  val selectedUsername = sub.username.startsWith(username,true)
                  val selectedDiffUser = sub.uid != currentUserId

                  if(selectedUsername && selectedDiffUser){
                      currentList.add(sub)
                  }
              }

              // apply mutates the existing Follow objects, so matches holds the same instances
              // with type set to 1, not copies.
              val matches = currentList.map { it.apply {
                  type = 1
              } }

              // matches is a separate list built by map, so clearing listSearch first does not empty
              // it.
              listSearch.clear()
              listSearch.addAll(matches)

          }else {
              // Prefix search on the username ("\uf8ff" closes the range)
              database.collection(BRANCHES.FOLLOWERS)
                  .whereEqualTo("userId", currentUserId )
                  .orderBy("username")
                  .startAt(username)
                  .endAt(username + "\uf8ff")
                  .get()
                  .addOnSuccessListener { result ->
                      val currentList = arrayListOf<Follow>()
                      for (document in result) {

                          val follow = document.toObject(Follow::class.java)
                          follow.type = 1
                          currentList.add(follow)
                      }

                      listSearch.addAll(currentList)

                      // distinctBy keeps the first Follow for each username, so two follow
                      // documents with the same username show once.
                      subscriberActivity.setSearchResult(listSearch.distinctBy { it.username  })
                  }
                  .addOnFailureListener { exception ->
                      subscriberActivity.removeUsernameButtonClick()
                  }
          }

    }

    /**
     * Requires an Activity context, since the cast throws ClassCastException otherwise; opens
     * HomeProfile without a transition animation.
     */
    fun onBackIconPressed(context: Context){

        (context as Activity).runOnUiThread(Runnable {
             val intent = Intent(context, HomeProfile::class.java).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
             context.startActivity(intent)
         })
    }
    fun getGroupsFromFirebase(
        subscriberActivity: SubscribersActivity,
        database: FirebaseFirestore,
        currentUserId: String,
        firstView: Boolean
    ){

        try {
            // The "all" entry is inserted at index 0 on every call, ahead of anything the listener
            // adds.
            val allLabel = Group(uid = "all")
             listGroups.add(0,allLabel)
            val labelRef = database.collection(BRANCHES.USER_GROUPS)
                .whereEqualTo("ownerId", currentUserId)
            val label = Group()

            // Only the first 10 groups owned by the user are watched; the first snapshot reports
            // each existing group as ADDED and later snapshots report only changes, so observers
            // get one posting per added group.
            labelRef.limit(10).addSnapshotListener { snapshot: QuerySnapshot?, e: FirebaseFirestoreException? ->
                if (e != null) {
                    return@addSnapshotListener
                }
                // A null snapshot only comes with an error, which has already returned.
                // With no groups yet, the strip still shows its "all" entry.
                if (snapshot!!.isEmpty) listAllGroups.postValue(listGroups.distinctBy { it.name } as ArrayList<Group>)
                snapshot.documentChanges.forEach {
                    if (it.type == DocumentChange.Type.ADDED) {
                        var label= Group()
                      // isPrivate becomes true whenever the field exists and null when it is
                      // absent; usersId is null when absent, an empty list when stored as an empty
                      // string, otherwise the stored array; the !! on date throws if a document
                      // has no timestamp.
                      label = Group(
                            uid = "${it.document.data["uid"]}",
                            isPrivate=  if(it.document.data["isPrivate"]!= null) true else null,
                            ownerId = "${it.document.data["ownerId"]}",
                            name = "${it.document.data["name"]}",
                            date = it.document.getTimestamp("date")!!.toDate(),
                            usersId= if(it.document.data["usersId"]!= null) (if (it.document.data["usersId"]!! !="") it.document.data["usersId"] as ArrayList<String> else arrayListOf<String>()) else null
                        )
                        
                        // A group named exactly "Private" goes right after "all"; if two such
                        // groups arrive, the later one takes index 1.
                        if(label.name == "Private"){
                            listGroups.add(1,label)
                        }else {
                            listGroups.add(label)
                        }
                       // On the first view, each added group resets the activity's selected group
                       // position to empty.
                       if(firstView) subscriberActivity.groupPositionId.postValue("")
                        val listFilter = listGroups.distinctBy { it.name  }
                        listAllGroups.postValue(listFilter as ArrayList<Group>)
                    }
                    if(it.type == DocumentChange.Type.REMOVED) {
                        if(!listGroups.isNullOrEmpty()){
                             // The stored uid field is matched against the document id, which
                             // holds because createGroup writes the document id into uid.
                             val removedGroup = listGroups.find { group -> group.uid.equals(it.document.id) }
                            val index: Int = listGroups.indexOf(removedGroup)

                            // indexOf gives -1 when nothing matched, so removeAt runs only after
                            // the null check confirms a match.
                            if(removedGroup !=null){
                                listGroups.removeAt(index)
                                val listFilter = listGroups.distinctBy { it.name  }
                                listAllGroups.postValue(listFilter as ArrayList<Group>)
                            }
                        }
                    }
                }

            }

        }catch (e:Exception){

        }
    }

    fun createGroup(subscriberActivity: SubscribersActivity, nameOfGroup: String, database: FirebaseFirestore, currentUserId: String) {

        // The document id is generated first so it can also be stored in the uid field;
        // deleteGroup and the REMOVED handling above rely on uid equalling the document id.
        val groupRef = database.collection(BRANCHES.USER_GROUPS).document()
        val labelId = groupRef.id
        val labelData = hashMapOf(
            "date" to Date(),
            "name" to nameOfGroup,
            "ownerId" to currentUserId,
            "uid" to labelId,
            "usersId" to arrayListOf<String>()
        )
        subscriberActivity.showProgressBar()
        database.collection(BRANCHES.USER_GROUPS).document(labelId)
            .set(labelData)
            .addOnSuccessListener {
                if (it != null) {
                    Log.i("momentsRef", "$it")
                } else {
                    Log.i("momentsRef", "$it")
                }

                // The new group reaches listGroups through the snapshot listener, not here; this
                // callback only asks the activity to update its selected group.
                subscriberActivity.updatedSelectedGroup()
            }
            .addOnFailureListener {
                Log.i("momentsRef", "Failure Added")
                subscriberActivity.hideProgressBar()
                subscriberActivity.showSnackBar(subscriberActivity.parentLayout, it.localizedMessage)
            }
    }


    fun deleteGroup(subscriberActivity: SubscribersActivity, nameOfGroup: String, database: FirebaseFirestore) {

       // Groups are looked up by name, so with duplicate names the first one in listGroups is
       // deleted; an unknown name does nothing.
       val selectedLabel = listGroups.find { it?.name == nameOfGroup  }
       if (selectedLabel != null) {
           // The entry leaves the groups adapter before the delete is confirmed; listGroups itself
           // is trimmed later, when the listener sees the REMOVED change.
           subscriberActivity.adapterGroups!!.remove(selectedLabel.uid)
           subscriberActivity.showProgressBar()

           database.collection(BRANCHES.USER_GROUPS).document(selectedLabel.uid)
               .delete()
               .addOnSuccessListener {
                       // After a successful delete the screen returns to the all-subscribers list:
                       // the selection is cleared, the group lists and separator are hidden, and
                       // the full adapter is rebuilt.
                       subscriberActivity.toolbarTitle.postValue("")
                          subscriberActivity.groupPositionId.postValue("")
                   subscriberActivity.selectedGroupId = ""
               subscriberActivity.findViewById<RecyclerView>(R.id.all_subscribers_recyclerview)!!.visibility = View.VISIBLE
                subscriberActivity.findViewById<RecyclerView>(R.id.subscribers_recyclerview).visibility =View.GONE
                subscriberActivity.findViewById<RecyclerView>(R.id.groupMembers_recyclerview).visibility =View.GONE
                subscriberActivity.findViewById<View>(R.id.separatorList).visibility =View.GONE
                subscriberActivity.initAllSubscriberAdapter()
                   subscriberActivity.hideProgressBar()
               }
               .addOnFailureListener { e ->

                   subscriberActivity.hideProgressBar()
                   subscriberActivity.showSnackBar(subscriberActivity.parentLayout,e.localizedMessage)
               }
       }

    }
    fun editGroup(subscriberActivity: SubscribersActivity,oldNameOfGroup: String,
                  newNameOfGroup: String,database: FirebaseFirestore) {

        // Also a lookup by name; nothing happens when no group has the old name.
        val currentGroup = listGroups.find { it?.name == oldNameOfGroup  }
        if (currentGroup != null) {
            // The toolbar shows the new name before Firestore confirms the update.
            subscriberActivity.changeToolBarView(newNameOfGroup)
            // The snapshot listener handles only ADDED and REMOVED changes, so the rename reaches
            // listGroups by mutating the shared Group object in the success callback.
            database.collection(BRANCHES.USER_GROUPS).document(currentGroup.uid)
                .update("name", newNameOfGroup)
                .addOnSuccessListener { _ ->
                    currentGroup.name = newNameOfGroup

                    subscriberActivity.adapterGroups!!.updateItem(currentGroup)
                }

        }
    }

    fun forceUnfollow(subscriberActivity: SubscribersActivity, database: FirebaseFirestore, followerId: String, currentUserId: String) {

        // Finds the follow document recording that followerId follows currentUserId; only the
        // first match is deleted if several exist.
        database.collection(BRANCHES.FOLLOWERS)
            .whereEqualTo("followerId", followerId)
            .whereEqualTo("userId", currentUserId)
            .get()
            .addOnSuccessListener { documents ->

                try {
                    if (documents.documents.isNotEmpty()) {
                        database.collection(BRANCHES.FOLLOWERS).document(documents.documents.first().id)
                            .delete()
                            .addOnSuccessListener {
                                // Once the document is deleted, the follower leaves both the
                                // activity's own records and subscribersList, and
                                // initSubscribersAdapter rebuilds from the trimmed list with 0 as
                                // its second argument.
                                subscriberActivity.hideProgressBar()
                                subscriberActivity.removeUser(followerId)
                                val followToRemove = subscriberActivity.subscribersList.find { it.followerId == followerId }
                                subscriberActivity.subscribersList.remove(followToRemove)
                                subscriberActivity.initSubscribersAdapter(subscriberActivity.subscribersList, 0)
                            }
                            .addOnFailureListener {
                                subscriberActivity.hideProgressBar()
                            }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    subscriberActivity.hideProgressBar()
                }

            }
            .addOnFailureListener {
                subscriberActivity.hideProgressBar()
            }
    }

    }
