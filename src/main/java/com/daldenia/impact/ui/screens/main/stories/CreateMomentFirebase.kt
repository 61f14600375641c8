/*
 * Adds a user's moment documents to Firestore and keeps a live list of the stories that include a
 * given user. createMoment chains asynchronous steps through LiveData: it writes a new
 * moments-status document and checks whether the user's moments document exists, then hands the
 * file to UploadFileToFirebase, waits for a URL to arrive in urlOfFile (which setUrl posts), adds
 * the moment under moments/{uid}/moments and reloads the stories. When the user's document is
 * missing, it also fetches follower ids and writes the story document, whose usersId array is what
 * getStoriesFromFirebase queries on. The holders docRef, existStories and urlOfFile are replaced
 * on each call, so observers must be attached after that replacement, as createMoment does.
 */
package com.daldenia.impact.ui.screens.main.stories

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.daldenia.impact.R
import com.daldenia.impact.model.Moment
import com.daldenia.impact.model.Stories
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import java.util.Calendar

class CreateMomentFirebase(activityLifecycle : LifecycleOwner, context : Context) {


    /**
     * Shared Firestore handle for the stories listener, the follower query, the existence check
     * and the status write; the moment and story writes call getInstance again.
     */
    val firebaseDatabase = FirebaseFirestore.getInstance()


    /**
     * Follower ids plus the user's own id, which become the story's usersId array; while this is
     * null, CreateStories writes nothing.
     */
    var usersIdsResults : ArrayList<String>? = null


    /**
     * Empty list written as the seenBy array of every new moments-status document.
     */
    private val  seenByList    = ArrayList<String>()
    /**
     * Posted by verifExisitStories and replaced at the start of createMoment and createAdsMoment.
     */
    var existStories          = MutableLiveData<Boolean>()
    /**
     * Receives the moments-status document created by CreateMomentsStatus.
     */
    var docRef                = MutableLiveData<DocumentReference>()
    var stories                = MutableLiveData<Stories>()
    var urlOfFile               = MutableLiveData<String>()
    /**
     * Posted by getFollowersListFromFirebase once its query succeeds.
     */
    private var followersList            = MutableLiveData<ArrayList<String>>()



    /**
     * Working list the snapshot listener edits; after each change it is posted to
     * listStoriesFromFirebaseMutable.
     */
    var listStoriesFromFirebase : ArrayList<Stories> = arrayListOf()
   var listStoriesFromFirebaseMutable : MutableLiveData<ArrayList<Stories>> = MutableLiveData()


    private val  listSortedStories     : ArrayList<Stories> = arrayListOf()

    private val listStoriesWithMomentSeenBy : ArrayList<Stories> = arrayListOf()
    var listFinal  : ArrayList<Stories> = arrayListOf()


    /**
     * Set by getStoriesFromFirebase; CreateStories writes the story document under this id, not
     * under the id passed to createMoment.
     */
    var uidResult = ""


    private var uploadFileToFirebaseInstance : UploadFileToFirebase? = null
    /**
     * Kept so that each getStoriesFromFirebase call removes the previous listener before adding a
     * new one, leaving one listener feeding the list.
     */
    private var storiesListener : ListenerRegistration? = null


    /**
     * Used for toasts and cast to MainActivity in uploadFile.
     */
    var context : Context
    /**
     * Owner for every observer registered by createMoment and createAdsMoment.
     */
    var activityLifecycle : LifecycleOwner


    /**
     * Returns whichever holder the latest createMoment or createAdsMoment call created, so it
     * should be observed only after that call.
     */
    fun getMutableLiveStories(userId : String) : LiveData<Boolean>{

        return  existStories

    }


    fun getCreateMomentsStatus() : LiveData<DocumentReference>{

        return docRef


    }



    fun getUploadedFile() : LiveData<String>{

        return urlOfFile

    }

    fun  getListStoriesFromFirebaseLiveData() : LiveData<ArrayList<Stories>>{


        return listStoriesFromFirebaseMutable

    }

    fun getFollowersList() : LiveData<ArrayList<String>>{


        return followersList

    }




    /**
     * postValue lets this be called from any thread and delivers on the main thread, into whatever
     * holder urlOfFile points to at that moment.
     */
    fun setUrl(data : String){

        urlOfFile.postValue(data)



    }


    /**
     * Fresh holders are made first so that new observers don't receive a value left from an
     * earlier call, since LiveData hands its last value to each new observer.
     */
    fun createMoment(uidResult :String , isPrivate : Boolean , uriOfRequestedFile : Uri , typeOfFile : String , fromGallery : Boolean){


        docRef           = MutableLiveData<DocumentReference>()
        existStories     = MutableLiveData<Boolean>()


        // The status write and the existence check run concurrently; the observers below wait for
        // both results, so their order of arrival doesn't matter.
        CreateMomentsStatus()

        verifExisitStories(uidResult.toString())



        getMutableLiveStories(uidResult).observe(activityLifecycle, Observer { response ->

            if(response){

                Log.i("exist Stories for User","${response}")


                // Existing-story path: only the moment is added; the story document is not
                // rewritten.
                getCreateMomentsStatus().observe(activityLifecycle, Observer { documentRef ->

                    Log.i("DocRef","${documentRef.id}")


                    // The id of the new moments-status document is passed as the upload's id.
                    uploadFile(uriOfRequestedFile , documentRef.id , typeOfFile ,fromGallery)


                    getUploadedFile().observe(activityLifecycle, Observer { url ->

                        if(!url.isNullOrEmpty()){
                            // The URL holder is replaced as soon as its URL is taken, so a later
                            // call's observer does not get this URL straight away and add the same
                            // file again, and its own upload posts into the new holder.
                            urlOfFile = MutableLiveData<String>()
                            val newMoments = HashMap<String, Any>()
                            val cal = Calendar.getInstance()
                            val date = cal.time
                            newMoments["date"] = date
                            newMoments["isPrivate"] = isPrivate
                            // seenBy holds a reference to the moments-status document rather than
                            // a list of viewers.
                            newMoments["seenBy"] = documentRef
                            newMoments["type"] = typeOfFile
                            newMoments["url"] = url
                            // Each moment is a new auto-id document in the subcollection
                            // moments/{uid}/moments.
                            FirebaseFirestore.getInstance().collection("moments").document(uidResult).collection("moments")
                                .add(newMoments).addOnSuccessListener { momentsRef->
                                    if(momentsRef != null){

                                        // Both lists are emptied before the reload so the listener
                                        // rebuilds them from the first snapshot.
                                        listStoriesFromFirebase.clear()

                                        listFinal.clear()


                                        Toast.makeText(context, context.getString(R.string.moments_added) , Toast.LENGTH_LONG).show()
                                        getStoriesFromFirebase(uidResult)

                                    }

                                }
                        }

                    })


                })

            }else{

                Log.i("NotExistStoriesForUser","${response}")


                // New-user path: the moment is added as above and the story document is also
                // written.
                getCreateMomentsStatus().observe(activityLifecycle, Observer { documentRef ->
                    if (documentRef != null) {


                            uploadFile(uriOfRequestedFile, documentRef.id, typeOfFile, fromGallery)


                        getUploadedFile().observe(activityLifecycle, Observer { url ->

                            if(!url.isNullOrEmpty()){
                                urlOfFile = MutableLiveData<String>()
                                val newMoments = HashMap<String, Any>()
                                val cal = Calendar.getInstance()
                                val date = cal.time
                                newMoments["date"] = date
                                newMoments["isPrivate"] = isPrivate
                                newMoments["seenBy"] = documentRef
                                newMoments["type"] = typeOfFile
                                newMoments["url"] = url
                                FirebaseFirestore.getInstance().collection("moments").document(uidResult).collection("moments")
                                    .add(newMoments).addOnSuccessListener { momentsRef->
                                        if(momentsRef != null){


                                            Log.i("momentsRef","${momentsRef}")

                                            listStoriesFromFirebase.clear()

                                            listFinal.clear()



                                            Toast.makeText(context, context.getString(R.string.moments_added) , Toast.LENGTH_LONG).show()
                                            getStoriesFromFirebase(uidResult)


                                        }else{

                                            Log.i("momentsRef","${momentsRef}")

                                        }

                                }
                                // Runs right after the add is started, not after it succeeds, and
                                // writes only if usersIdsResults has been set by then.
                                CreateStories()
                            }

                        })




                        Log.i("documentRef", "${documentRef.id}")


                        // After the upload is started, docRef gets a fresh holder, so a later
                        // observation of getCreateMomentsStatus starts empty.
                        docRef = MutableLiveData<DocumentReference>()
                    } else {
                        Log.i("documentRef", "${documentRef}")

                    }

                })



                // Starts the follower query; its result arrives through followersList below.
                getFollowersListFromFirebase()


                getFollowersList().observe(activityLifecycle, Observer {

                            if(it != null){

                                usersIdsResults = arrayListOf()

                                // The user's own id is added once, e.g. followers [a, b] for user
                                // u give [a, b, u]; a list already holding u is left as is.
                                if (!it.contains(uidResult)) it.add(uidResult)


                                usersIdsResults = it


                            }

                    // Called whether or not the list was null; CreateStories then skips the write
                    // if usersIdsResults is still null. Since the write uses set, whichever of the
                    // two CreateStories calls lands last decides the document's contents.
                    CreateStories()


                        })



                    }



        })


    }




    /**
     * Same status write and existence check as createMoment, but no upload: a fixed ad image
     * moment is added, and only when the user's moments document already exists.
     */
    fun createAdsMoment(uidResult :String ){


        docRef           = MutableLiveData<DocumentReference>()
        existStories     = MutableLiveData<Boolean>()


        CreateMomentsStatus()

        verifExisitStories(uidResult.toString())



        getMutableLiveStories(uidResult).observe(activityLifecycle, Observer { response ->

            if(response){

                Log.i("exist Stories for User","${response}")


                getCreateMomentsStatus().observe(activityLifecycle, Observer {

                    Log.i("DocRef","${it.id}")


            val newMoments = HashMap<String, Any?>()
            val cal = Calendar.getInstance()
            val date = cal.time
            newMoments["date"] = date
            newMoments["isPrivate"] = false
            // it is the moments-status reference posted by CreateMomentsStatus.
            newMoments["seenBy"] = it
            newMoments["type"] = "image"
            newMoments["ads"] = true
            // The two ad ids are read from MainActivity.CurrentUser when this observer runs.
            newMoments["unityAndroidId"] = MainActivity.CurrentUser.unityAndroidId
            newMoments["unityIosId"] = MainActivity.CurrentUser.unityIosId
            newMoments["url"] = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET.appspot.com/o/Storage%2Fvisuel%2Fupdate.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"
            newMoments["adsUrl"] = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET.appspot.com/o/Storage%2Fvisuel%2Fads.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"
            FirebaseFirestore.getInstance().collection("moments").document(uidResult).collection("moments")
                .add(newMoments).addOnSuccessListener { momentsRef->
                    if(momentsRef != null){

                        listStoriesFromFirebase.clear()

                        listFinal.clear()


                        Toast.makeText(context, context.getString(R.string.moments_added) , Toast.LENGTH_LONG).show()
                        getStoriesFromFirebase(uidResult)


                        // Replaced only after the add succeeds.
                        urlOfFile = MutableLiveData<String>()

                    }

                }


                })

            }


        })


    }


    /**
     * context must be a MainActivity, and its view R.id.animationRefresh must be an
     * UploadFileToFirebase, or the casts throw ClassCastException.
     */
    internal fun uploadFile(uriOfRequestedFile: Uri , id : String , typeOfFile : String , fromGallery : Boolean) {


        uploadFileToFirebaseInstance = (context as MainActivity).findViewById<View>(R.id.animationRefresh) as UploadFileToFirebase





        // Passes this object with the status document id, file type and gallery flag to the
        // upload.
        UploadFileToFirebase.uploadFileToFirebase(this , uriOfRequestedFile , id , typeOfFile , fromGallery)


    }




    /**
     * Listens to every moments document whose usersId array contains userId; the first snapshot
     * reports all matches as ADDED, so the cleared list is rebuilt from scratch, and later
     * snapshots apply only the changes.
     */
    fun getStoriesFromFirebase(userId : String){

        uidResult = userId

        listStoriesWithMomentSeenBy.clear()


        listSortedStories.clear()




        var storie = Stories()



        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, -1)
        val date = cal.time
        listStoriesFromFirebase.clear()


        storiesListener?.remove()
        storiesListener = firebaseDatabase.collection("moments").whereArrayContains("usersId" , userId).addSnapshotListener { querySnapshot, e ->

            if(e != null){
                return@addSnapshotListener
            }

            for(dc in querySnapshot!!.documentChanges){
                if(dc.type == DocumentChange.Type.ADDED){

                    Log.d("querySnapshot", "New stories: ${dc.document.data}")
                    val avatar   = dc.document.data["avatar"].toString()
                    val uid      = dc.document.data["uid"].toString()
                    val username = dc.document.data["username"].toString()
                    // The unchecked cast throws if usersId is missing or not a list.
                    val usersId  = dc.document.data["usersId"]  as List<String>
                    val moments  = ArrayList<Moment>()



                        if(uid == userId){
                            // The flag is true only for the story owned by userId; moments start
                            // empty and the last value is 0.
                            storie =  Stories(dc.document.id ,  avatar , uid , username ,usersId  , moments , true , 0)
                        }else{
                            storie =  Stories(dc.document.id ,  avatar , uid , username ,usersId  , moments , false , 0)
                        }


                    // Because distinctBy keeps the first entry per uid, a second document for uid
                    // u1 added after one for u1 is dropped from the list.
                    listStoriesFromFirebase.add(storie)


                    // keep a single story per user
                    listStoriesFromFirebase =ArrayList(listStoriesFromFirebase .distinctBy { it.uid })


                }


                else if (dc.type == DocumentChange.Type.REMOVED){

                    Log.d("querySnapshot", "New stories: ${dc.document.data}")
                    // Removal goes by uid, so it drops the single story kept for that user.
                    val uid      = dc.document.data["uid"].toString()

                    val storyToRemoved = listStoriesFromFirebase.find { it.uid == uid }


                    if(storyToRemoved != null){

                        Log.i("storyToRemoved" , storyToRemoved.username)

                        listStoriesFromFirebase.remove(storyToRemoved)

                    }



                }

                // Posted after each change in the loop; postValue may merge posts made before the
                // main thread runs, so observers can see only the last.
                listStoriesFromFirebaseMutable.postValue(listStoriesFromFirebase)

            }


        }


    }

    /**
     * Collects the followerId of each followers document whose userId is the signed-in user; with
     * no user, user?.uid.toString() gives the text "null" and the query matches that.
     */
    internal fun getFollowersListFromFirebase(){
        val idsFromFirebase : ArrayList<String> = arrayListOf()
        val user: FirebaseUser? =
            FirebaseAuth.getInstance().currentUser

        val idCurrentUser = user?.uid.toString()
        firebaseDatabase
            .collection("followers")
            .whereEqualTo("userId" , idCurrentUser)
            .get()
            .addOnSuccessListener { documents ->
                for (followers in documents) {

                    idsFromFirebase.add(followers.data["followerId"].toString() )
                }
                // Posted only on success; a failed query posts nothing and the observer in
                // createMoment never fires.
                followersList.postValue(idsFromFirebase)


            }

    }



        /**
         * Writes moments/{uidResult} with set, replacing the whole document; its usersId array is
         * what getStoriesFromFirebase matches on.
         */
        internal fun CreateStories(){



            usersIdsResults?.let {
                val newStories = HashMap<String , Any>()
                newStories["avatar"] = MainActivity.CurrentUser.avatarThumbnail.toString()
                newStories["uid"] = MainActivity.CurrentUser.uid.toString()
                newStories["username"] = MainActivity.CurrentUser.username.toString()
                newStories["usersId"] = it
                FirebaseFirestore.getInstance()
                    .collection("moments")
                    .document(uidResult)
                    .set(newStories)
                    .addOnSuccessListener {
                    }
                    .addOnFailureListener { e ->
                        Log.i("storyFailure" , e.message.toString())
                    }
            }


    }

    /**
     * Posts true only when the document exists; a failed read posts nothing, leaving createMoment
     * waiting.
     */
    private fun verifExisitStories(userId : String){
        val docRef = firebaseDatabase.collection("moments").document(userId)
        docRef.get().addOnSuccessListener { document ->
            if (document != null && document.exists()) {
                existStories.postValue(true)
            } else {
                existStories.postValue(false)
            }
        }.addOnFailureListener { exception ->
            Log.d("execption", "get failed with ", exception)
        }
    }

    /**
     * Creates a moments-status document with an empty seenBy list and a counter of 0, and posts
     * its reference only when the write succeeds.
     */
    private fun CreateMomentsStatus(){

        val data = hashMapOf(
            "seenBy" to  seenByList,
            "totalSeenCounter" to  0,
        )

        firebaseDatabase.collection("moments-status").add(data)
            .addOnSuccessListener {   Log.i("","DocumentSnapshot successfully written!")
            }
            .addOnFailureListener { e -> Log.i("","Error writing document", e) }
            .addOnCompleteListener { it->
                if(it.isSuccessful){
                    val documentReference = it.result!!
                    Log.i("documentSnapshot" , "Document id = " + documentReference.id)

                    docRef.postValue(documentReference)


                }
            }



    }



    /**
     * The constructor values are copied into the fields here, after the property initializers
     * above have run.
     */
    init {

        this.activityLifecycle = activityLifecycle

        this.context           = context

    }




}
