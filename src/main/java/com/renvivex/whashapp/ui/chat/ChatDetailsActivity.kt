/*
 * Shows one conversation with a receiver whose id, name, phone and image file name come in as
 * intent extras. onCreate binds a ChatAdapter to the list and wires the dial, WhatsApp and back
 * buttons. It then asks ChatViewModel for the message history and observes allMsgeMutableLiveData
 * to fill the list and scroll to its end. Sending adds the typed text to the adapter at once, then
 * calls sentMsg and observes the new sentMsgsMutableLiveData to re-enable the send button and hide
 * the progress bar. A token is read from User each time a request is made.
 */
package com.renvivex.whashapp.ui.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Content
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.chat.adapters.ChatAdapter
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class ChatDetailsActivity : AppCompatActivity() {

    /**
     * Taken from ViewModelProviders in onCreate, so the same instance is returned again after a
     * configuration change of this activity.
     */
    lateinit var chatViewModel: ChatViewModel
    lateinit var chatAdapter: ChatAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_details)

        //declaring
        val receiverId = intent.extras!!.getString("receiver_id","1")
        // Each extra falls back to "1" when its key is absent, and extras!! throws if the intent
        // carried no bundle; a missing name, for example, shows as "1" and a missing phone dials
        // tel:1.
        val receiverName = intent.extras!!.getString("receiver_name", "1")
        val receiverPhone = intent.extras!!.getString("receiver_phone", "1")
        val receiverImage = intent.extras!!.getString("receiver_image", "1")


        //attaching adapter
        chatAdapter = ChatAdapter(applicationContext)
        val chats = findViewById<ListView>(R.id.chat_list)
        chats.adapter = chatAdapter

        findViewById<ImageView>(R.id.img_call).setOnClickListener {

            // ACTION_DIAL only opens the dialer with the number filled in and places no call. If
            // no app can handle it, the click does nothing.
            if(receiverPhone.isNotEmpty()) {
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:$receiverPhone")
                if (callIntent.resolveActivity(packageManager) != null) {
                    startActivity(callIntent)
                }
            }else{
                Toast.makeText(applicationContext,"Know Error", Toast.LENGTH_SHORT).show()
            }
        }

        //setting data
        if(receiverName.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_name).text = receiverName
        }

        // The image extra is a file name appended to the base URL; Picasso loads it asynchronously
        // and fills civ_user when it arrives.
        if(receiverImage!=null && receiverImage.isNotEmpty()) {
            val url = ApiCreater.GROUP_IMG_URL + receiverImage
            Picasso.get().load(url).into(findViewById<CircleImageView>(R.id.civ_user))
        }

        //back
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }


        findViewById<ImageView>(R.id.img_whats).setOnClickListener {
            try {
                val url = "https://api.whatsapp.com/send?phone=$receiverPhone"
                val intent = Intent(Intent.ACTION_VIEW)
                // Restricting the intent to this package makes startActivity throw
                // ActivityNotFoundException when the app is absent, which the catch turns into the
                // install prompt.
                intent.setPackage("com.whatsapp")
                intent.data = Uri.parse(url)
                startActivity(intent)
            }catch (ae: Exception){
                Toast.makeText(applicationContext,"Please install whatsapp app",Toast.LENGTH_SHORT).show()
            }
        }


        // The retained ViewModel still gets showMsgs on every onCreate, so a rotation fetches the
        // history again.
        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)


        //getting data
        val token = User(applicationContext).token
        // Calling before observe is safe: LiveData hands its latest value to an observer once the
        // activity is started.
        chatViewModel.showMsgs(token,receiverId)
        chatViewModel.allMsgeMutableLiveData.observe(this, Observer {response->
            findViewById<ProgressBar>(R.id.progressBar3).visibility=View.INVISIBLE
            if (response == null) {
                Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                return@Observer
            }
            chatAdapter.setData(response.content as ArrayList<Content>)
            // Selecting size-1 scrolls to the newest message, e.g. 5 messages select position 4;
            // an empty list is skipped because -1 is not a position.
            if(response.content.isNotEmpty()) {
                findViewById<ListView>(R.id.chat_list).setSelection(response.content.size-1)
            }
        })





        //sending msgs
        findViewById<ImageButton>(R.id.imb_send).setOnClickListener {

            val message = findViewById<EditText>(R.id.et_comment).text.toString()
            // Only "" is rejected; text made only of spaces is still sent.
            if(message.isNotEmpty()) {

                //putting manually
                val senderId=User(applicationContext).id.toString()
                // The message is shown before the server answers, and a failed send only shows a
                // toast, so it stays in the list either way.
                chatAdapter.addMsg(Content("",11,message,"re",receiverId,"","","",
                    "",senderId,"","",""))
                findViewById<ListView>(R.id.chat_list).setSelection(chatAdapter.list.size - 1)
                // Send stays disabled until sentMsgsMutableLiveData emits; any emitted response
                // re-enables it, whatever its content, and a failure (null) is told.
                findViewById<ImageButton>(R.id.imb_send).isEnabled=false
                findViewById<ProgressBar>(R.id.progressBar3).visibility=View.VISIBLE
                findViewById<EditText>(R.id.et_comment).setText("")




                //getting response from api
                val sendToken = User(applicationContext).token
                // sentMsg must run before observe, because it replaces sentMsgsMutableLiveData;
                // observing first would attach to the previous message's LiveData and miss this
                // answer.
                chatViewModel.sentMsg(sendToken, receiverId, message)
                chatViewModel.sentMsgsMutableLiveData.observe(this, Observer {
                    findViewById<ImageButton>(R.id.imb_send).isEnabled=true
                    findViewById<ProgressBar>(R.id.progressBar3).visibility=View.GONE
                    if (it == null)
                        Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()

                })
            }
        }
    }
}
