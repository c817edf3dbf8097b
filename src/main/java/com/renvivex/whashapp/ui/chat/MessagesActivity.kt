/*
 * Shows two lists on one screen: a list of users and a list of last messages, each fed by a
 * LiveData in ChatViewModel. onCreate attaches both adapters, asks the view model for data using
 * the id and token of the user stored through User, and then observes both results. Each observer
 * passes the response's list to its adapter, which replaces what is shown. The back icon only
 * finishes the activity.
 */
package com.renvivex.whashapp.ui.chat

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.LastMsgsResponse
import com.renvivex.whashapp.pojo.response.Msg
import com.renvivex.whashapp.pojo.response.ShowUsersResponse
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.pojo.response.Users
import com.renvivex.whashapp.ui.chat.adapters.UsersAdapter
import com.renvivex.whashapp.ui.chat.adapters.UsersListAdapter

class MessagesActivity : AppCompatActivity()
{
    lateinit var chatViewModel : ChatViewModel

    lateinit var usersAdapter: UsersAdapter

    lateinit var usersListAdapter: UsersListAdapter

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)

        setSupportActionBar(findViewById(R.id.tb_1))

        // The view model is scoped to this activity, so it outlives configuration changes, and it
        // must be assigned before the requests below use it.
        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)

        findViewById<ImageView>(R.id.im_back).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                finish()
            }

        })

        usersAdapter = UsersAdapter(this)

        usersListAdapter = UsersListAdapter( this)

        findViewById<RecyclerView>(R.id.rv_user_chat).adapter = usersListAdapter

        findViewById<RecyclerView>(R.id.rv_user_list).adapter = usersAdapter

        // The stored user's numeric id goes as a string, and the result arrives through
        // lastMsgsMutableLiveData.
        chatViewModel.lastMsgs(User(applicationContext).id.toString())

        chatViewModel.allUser(User(applicationContext).token)

        // Observing after the requests are sent is fine because LiveData hands a new observer its
        // latest value, and callbacks run only while this activity is at least started.
        chatViewModel.allUsersMutableLiveData.observe(this, object :Observer<ShowUsersResponse>
        {
            override fun onChanged(t: ShowUsersResponse?)
            {
                // Null means the request failed.
                if (t == null) {
                    Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                    return
                }
                usersAdapter.setData(t.data as ArrayList<Users>)
            }
        })

        chatViewModel.lastMsgsMutableLiveData.observe(this, object :Observer<LastMsgsResponse>
        {
            override fun onChanged(t: LastMsgsResponse?)
            {
                // Unlike the users observer, a null response here is dropped with no toast.
                if (t == null) return
                for (e in t.data)
                {
                    Log.e(">.....", e.msg)
                }
                // The adapter keeps the response's own list object, not a copy.
                usersListAdapter.setData(t.data as ArrayList<Msg> )
            }
        })
    }
}
