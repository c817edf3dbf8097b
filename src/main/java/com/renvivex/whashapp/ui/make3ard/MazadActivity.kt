/*
 * Shows one auction's details full screen and lets the user place an offer on it. onCreate reads
 * the id from the intent extras and asks MakeMazadViewModel for the details. When its LiveData
 * delivers, loadDataToUI fills the avatars, texts, winner and comments, and builds imageUrls for
 * the stories progress bar. The StoriesListener callbacks then move counter through imageUrls in
 * step with the bar's segments, loading each image into image_product with Picasso, while the
 * reverse and skip views step the bar. The offer button sends the price through the view model and
 * closes the screen on success.
 */
package com.renvivex.whashapp.ui.make3ard

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Comment
import com.renvivex.whashapp.pojo.response.GeneralResponse
import com.renvivex.whashapp.pojo.response.Image
import com.renvivex.whashapp.pojo.response.ShowMazadDetailsResponse
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.loading.LoadingDialog
import com.renvivex.whashapp.ui.make3ard.adapters.CommentsAdapter
import com.squareup.picasso.Picasso
import jp.shts.android.storiesprogressview.StoriesProgressView
import kotlinx.android.synthetic.main.activity_mazad.*

class MazadActivity : AppCompatActivity(), StoriesProgressView.StoriesListener {
    // Milliseconds a press on reverse or skip must exceed to count as a hold rather than a tap.
    var limit: Long = 500

    lateinit var makeMazadViewModel: MakeMazadViewModel
    lateinit var user: User
    // Number of segments in the stories bar; the 6 is replaced by the count of named images before
    // the bar starts.
    private var progressCount = 6
    // Product image URLs in segment order; counter indexes into this list and is kept equal to the
    // bar's current segment.
    private val imageUrls = ArrayList<String>()
    lateinit var commentsAdapter: CommentsAdapter
    private var counter = 0
    var pressTime: Long = 0
    lateinit var loadingDialog: LoadingDialog

    // Shared by reverse and skip: pressing pauses the bar and releasing resumes it. ACTION_DOWN
    // returns false so the click can still follow. ACTION_UP returns true, and so swallows the
    // click, when the press lasted longer than limit. For example, a hold of 800 ms gives 500 <
    // 800, so the event is consumed and the hold only pauses without stepping.
    private val onTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    stories.pause()
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    val now = System.currentTimeMillis()
                    stories.resume()
                    return limit < now - pressTime
                }
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_mazad)
        makeMazadViewModel =
            ViewModelProviders.of(this@MazadActivity).get(MakeMazadViewModel::class.java)
        user = User(applicationContext)
        commentsAdapter = CommentsAdapter(applicationContext)
        val list_comments: ListView = findViewById(R.id.list_comments)
        list_comments.adapter = commentsAdapter
        loadingDialog = LoadingDialog(this, "loading")
        loadingDialog.show()
        // Needs the activity to be started with extras; getInt yields 0 when e3lan_id is missing.
        val bundle: Bundle = intent.extras!!
        var e3lan_id = bundle.getInt("e3lan_id")
        makeMazadViewModel.showE3lanDetails(user.token, e3lan_id)
        makeMazadViewModel.showDetailsMutableLiveData.observe(this,
            Observer<ShowMazadDetailsResponse> { t: ShowMazadDetailsResponse? ->
                loadingDialog.dismiss()
                // Null means the request failed.
                if (t == null) {
                    Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                    return@Observer
                }
                loadDataToUI(t)
            })




        Log.e("keow", counter.toString()+"")
// bind reverse view
        val reverse: View = findViewById(R.id.reverse)
        reverse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stories.reverse()
            }
        })
        reverse.setOnTouchListener(onTouchListener)

// bind skip view
        val skip: View = findViewById(R.id.skip)
        skip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stories.skip()
            }
        })
        skip.setOnTouchListener(onTouchListener)

        et_comment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                et_comment.requestFocus()
            }
        })
        btn_make_3ard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var price = et_price.text.toString()
                // An empty price only marks the field with an error; any other text goes through
                // toFloat, so it must parse as a number.
                if (price.length > 0) {
                    loadingDialog =
                        LoadingDialog(this@MazadActivity, LoadingDialog.EXECUTING)
                    loadingDialog.show()
                    makeMazadViewModel.make3ard(user.token, e3lan_id, price.toFloat())
                    makeMazadViewModel.makeMazadMutableLiveData.observe(this@MazadActivity,
                        Observer<GeneralResponse> { t: GeneralResponse? ->
                            loadingDialog.dismiss()
                            // A refused offer shows the server's message and a failed request
                            // (null) a notice; both stay on this screen.
                            if (t == null || t.error != 0) {
                                Toast.makeText(applicationContext, t?.message ?: getString(R.string.request_failed), Toast.LENGTH_SHORT).show()
                                return@Observer
                            }
                            Toast.makeText(
                                applicationContext,
                                getResources().getString(R.string.done_3ard),
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        })
                } else {
                    et_price.setError(getResources().getString(R.string.not_empty))
                }
            }
        })
    }

    override fun onNext() {

        Log.e("keow", counter.toString()+"")
        // Wraps forward: at the last index counter drops to -1 so the pre-increment lands on 0.
        // With size 3, counter 2 becomes -1 and then 0, while counter 1 simply becomes 2.
        if(counter==imageUrls.size-1)counter=-1
        Picasso.get().load(imageUrls.get(++counter)).into(image_product)
    }

    override fun onPrev() {
        Log.e("keow", counter.toString()+"")
        // Wraps backward: from index 0 counter becomes size so the pre-decrement lands on the last
        // index. With size 3, counter 0 becomes 3 and then 2.
        if ((counter - 1) < 0) counter = imageUrls.size
        Picasso.get().load(imageUrls.get(--counter)).into(image_product)
    }

    override fun onComplete() {
        // After the last segment the bar restarts at 0, and counter is reset to match so the first
        // image is reloaded.
        stories.startStories(0)
        counter = -1
        Picasso.get().load(imageUrls.get(++counter)).into(image_product)
    }

    override fun onDestroy() {
        // Shuts down the stories bar before the activity goes away.
        stories.destroy()
        super.onDestroy()
    }

    private fun loadDataToUI(t: ShowMazadDetailsResponse) {
        if (t.images.size > 0) {
            // Hides the leftmost avatar slots by image count: 3 or 2 images hide civ_user_1 and
            // civ_user_2, and one image also hides civ_user_3. Any other count hides none.
            when (t.images.size) {
                3 -> {
                    civ_user_2.visibility = View.GONE
                    civ_user_1.visibility = View.GONE
                }
                2 -> {
                    civ_user_2.visibility = View.GONE
                    civ_user_1.visibility = View.GONE
                }
                1 -> {
                    civ_user_3.visibility = View.GONE
                    civ_user_2.visibility = View.GONE
                    civ_user_1.visibility = View.GONE
                }
            }
            // The first three images fill civ_user_4, civ_user_3 and civ_user_2 in turn. An index
            // past the end of the list throws and is caught, which leaves the default account
            // icon; for example, two images leave the icon on civ_user_2.
            try {
                if (t.images[0].image.length > 0)
                    Picasso.get().load(ApiCreater.USER_IMG_URL + t.images[0].image)
                        .into(civ_user_4)
                else civ_user_4.setImageResource(R.drawable.ic_account_circle_w)
            } catch (e: Exception) {
                civ_user_4.setImageResource(R.drawable.ic_account_circle_w)
            }
            try {
                if (t.images[1].image.length > 0)
                    Picasso.get().load(ApiCreater.USER_IMG_URL + t.images[1].image)
                        .into(civ_user_3)
                else civ_user_3.setImageResource(R.drawable.ic_account_circle_w)
            } catch (e: Exception) {
                civ_user_3.setImageResource(R.drawable.ic_account_circle_w)
            }
            try {
                if (t.images[2].image.length > 0)
                    Picasso.get().load(ApiCreater.USER_IMG_URL + t.images[2].image)
                        .into(civ_user_2)
                else civ_user_2.setImageResource(R.drawable.ic_account_circle_w)
            } catch (e: Exception) {
                civ_user_2.setImageResource(R.drawable.ic_account_circle_w)
            }
            // The last price is only set when there are images. Every text below reads the first
            // data entry, so data must hold at least one entry.
            tv_last_price.setText(t.data[0].last_price)
        }
        if (t.data[0].user_image != null && t.data[0].user_image.length > 0)
            Picasso.get().load(ApiCreater.USER_IMG_URL + t.data[0].user_image)
                .into(cim_user_1)

        tv_people_count.setText(t.data[0].people_count)
        tv_name_1.setText(t.data[0].first_name)
        tv_address.setText(t.data[0].address)
        tv_3.setText(t.data[0].first_name)
        tv_1.setText(t.data[0].created_at)
        // INVISIBLE rather than GONE keeps the winner's space in the layout.
        if (t.data[0].wonner != null) {
            cim_user.visibility = View.VISIBLE
            img_winner.visibility = View.VISIBLE
            if (t.data[0].wonner.image != null && t.data[0].wonner.image.length > 0)
                Picasso.get().load(ApiCreater.USER_IMG_URL + t.data[0].wonner.image)
                    .into(cim_user)
            else cim_user.setImageResource(R.drawable.ic_account_circle_w)
        } else {
            cim_user.visibility = View.INVISIBLE
            img_winner.visibility = View.INVISIBLE
        }

        // An empty comment list leaves the adapter's contents as they were.
        if (t.comments.size > 0) {
            commentsAdapter.setData(t.comments as ArrayList<Comment>)
        }
        // The bar is only started when at least one image has a name; otherwise the stories
        // callbacks never fire and imageUrls stays empty.
        if (!t.images.isNullOrEmpty() && t.images.any { !it.image.isNullOrEmpty() }) {
            // imageUrls skips blank names, so the segment count is that of the named images, one
            // URL for each.
            progressCount = t.images.count { !it.image.isNullOrEmpty() }
            for (image: Image in t.images) {
                if (image.image != null && image.image.length > 0)
                    imageUrls.add(ApiCreater.PRODUCT_IMG_URL + image.image)
            }
            stories.setStoriesCount(progressCount) // <- set stories
            counter = 0
            // The duration grows with the segment count: 3 named images give 3000 ms.
            stories.setStoryDuration((progressCount * 1000).toLong()) // <- set a story duration
            stories.setStoriesListener(this) // <- set listener
            stories.startStories(counter) // <- start progress

            // The first image is loaded here because onNext only fires when the bar advances.
            Picasso.get().load(imageUrls.get(counter)).into(image_product)
        }
    }
}
