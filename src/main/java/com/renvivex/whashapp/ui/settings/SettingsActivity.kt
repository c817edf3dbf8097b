/*
 * Shows and saves the user's settings. On create, it asks the view model for the selectable
 * durations and percentages, fills two RecyclerView adapters with them, then marks the choices and
 * switch states kept in User. Pressing done sends the current choices through
 * SettingsViewModel.makeSettings. Only when a non-null reply arrives are they written back to User
 * and MainActivity started. The view model comes from ViewModelProviders, and every observer here
 * is bound to this activity's lifecycle.
 */
package com.renvivex.whashapp.ui.settings

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.adapters.SettingPercentageAdapter
import com.renvivex.whashapp.adapters.SettingTimesAdapter
import com.renvivex.whashapp.pojo.response.MazadTime
import com.renvivex.whashapp.pojo.response.PrecentOffer
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.main.MainActivity

import java.util.ArrayList

class SettingsActivity : AppCompatActivity() {

    lateinit var settingsViewModel: SettingsViewModel
    lateinit var durationsAdapter: SettingTimesAdapter
    lateinit var settingsAdapter: SettingPercentageAdapter
    /**
     * Holds the token sent with each request and the stored selections that loadSettings reads and
     * the save observer writes.
     */
    lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        setSupportActionBar(findViewById<Toolbar>(R.id.tb_1))
        user = User(applicationContext)
        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        settingsAdapter = SettingPercentageAdapter(this)
        durationsAdapter = SettingTimesAdapter(this)
        findViewById<RecyclerView>(R.id.rv_durations).adapter = durationsAdapter

        findViewById<RecyclerView>(R.id.rv_settings).adapter = settingsAdapter

        // Must run after both adapters are attached, since its observer fills them and then
        // restores the stored selection.
        fill()
        // The configuration locale is read only to log its display name; nothing below depends on
        // it.
        val res = applicationContext.resources

        val config = res.configuration
        val sysLocale = config.locale
        val currentLanguage = sysLocale.displayName
        Log.e("sokjff", currentLanguage)
        findViewById<ImageButton>(R.id.ibtn_done).setOnClickListener {
            val dialog = ProgressDialog(this)
            dialog.show()
            // Sent to the server as 1 when the save switch is on and 0 otherwise.
            val save =
                if (findViewById<Switch>(R.id.sw_save).isChecked)
                    1
                else
                    0
            // The switch inside include_settings picks the who_seen value, sent as the string all
            // or none.
            val who =
                if (findViewById<View>(R.id.include_settings).findViewById<Switch>(R.id.sw).isChecked)
                    "all"
                else
                    "none"

            // Called before observing because makeSettings swaps in a fresh LiveData; observing
            // first would attach to the old instance and miss this reply. Each press adds one more
            // observer, on its own new LiveData.
            settingsViewModel.makeSettings(
                user.token, who, durationsAdapter.selectedItemId, settingsAdapter.selectedItemId,
                save
            )
            // User fields change only when a save response arrives. A failed request (null) is
            // told, and local settings stay as they were.
            settingsViewModel.saveSettingsMutableLiveData.observe(this, Observer {
                dialog.dismiss()
                if (it == null) {
                    Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                    return@Observer
                }
                // Values are read again from the adapters and switches when the reply arrives, so
                // any change made while the request ran is what gets stored.
                user.setDuration(durationsAdapter.selectedItemId)
                user.setPercentage(settingsAdapter.selectedItemId)
                user.setSaved(findViewById<Switch>(R.id.sw_save).isChecked)
                user.setWhoSee(findViewById<View>(R.id.include_settings).findViewById<Switch>(R.id.sw).isChecked)
                Toast.makeText(applicationContext, resources.getString(R.string.settings_saved), Toast.LENGTH_SHORT).show()

                val intent = Intent(this, MainActivity::class.java)
                // The intent carries FLAG_ACTIVITY_NEW_TASK, and this activity is not finished
                // here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            })

        }

    }

    private fun fill() {
        settingsViewModel.getSettingItems(User(applicationContext).token)
        settingsViewModel.settingsItemsMutableLiveData.observe(this, Observer {
            // Lists are set before loadSettings so the stored ids are applied to loaded items; the
            // response lists are cast to ArrayList, which is the type the adapters take.
            durationsAdapter.setData(it.mazad_time as ArrayList<MazadTime>)
            settingsAdapter.setData(it.precent_offer as ArrayList<PrecentOffer>)
            loadSettings()
        })
    }

    /**
     * Runs on each settings-items delivery, so the stored choices replace whatever the user had
     * picked before that delivery.
     */
    private fun loadSettings() {
        durationsAdapter.setSelected(user.getDuration())
        settingsAdapter.setSelected(user.getPercentage())
        findViewById<Switch>(R.id.sw_save).isChecked = user.getSaved()
        findViewById<View>(R.id.include_settings).findViewById<Switch>(R.id.sw).isChecked = user.getWhoSee()
    }
}
