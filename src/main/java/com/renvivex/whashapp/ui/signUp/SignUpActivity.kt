/*
 * Takes a phone number and a country, signs the user up through SignUpViewModel and, on success,
 * stores the returned account data and opens CoupnActivity with the full number. The country
 * spinner is filled from the keys of getCountries(), and each selection writes the matching value
 * into the tv_nID label. The number sent and passed on is that label's text followed by the typed
 * digits. A progress bar shows while the request runs and hides when the observed LiveData reports
 * back.
 */
package com.renvivex.whashapp.ui.signUp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.SignUpResponse
import com.renvivex.whashapp.pojo.response.User
import com.google.firebase.iid.FirebaseInstanceId

class SignUpActivity : AppCompatActivity() {

    lateinit var signUpViewModel: SignUpViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

          signUpViewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            val phone: String = findViewById<EditText>(R.id.et_phone).text.toString()
            if (phone.length > 0) {
                findViewById<ProgressBar>(R.id.progressBar2).visibility = View.VISIBLE
                // The Firebase token goes with the sign-up request; if no token has been issued
                // yet, an empty one is sent.
                val token: String = FirebaseInstanceId.getInstance().token ?: ""
                // The arguments are the selected country name, the prefix joined to the typed
                // number, and the token; a prefix "+1" and input "5550100" send "+15550100".
                signUpViewModel.signUp(
                    findViewById<Spinner>(R.id.spinner).selectedItem.toString(),
                    findViewById<TextView>(R.id.tv_nID).text.toString() + phone,
                    token
                )
                signUpViewModel.signUpMutableLiveData.observe(
                    this@SignUpActivity,
                    object : Observer<SignUpResponse> {
                        override fun onChanged(signUpResponse: SignUpResponse?) {
                            // On error 0 the returned ids and tokens are stored and the coupon
                            // screen opens. Any other value shows the server's message, or a
                            // failed request (null) a notice, and stays here.
                            findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                            if (signUpResponse == null) {
                                Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_LONG).show()
                            } else if (signUpResponse.error == 0) {
                                // Logs the id, address and phone, separated by " $ ", at error
                                // level under the tag "data".
                                Log.e(
                                    "data",
                                    signUpResponse.data.id.toString() + " $ " + signUpResponse.data.address + " $ " +
                                            signUpResponse.data.phone
                                )
                                // Saves the response's id, address, phone, Firebase token and
                                // remember token through User before the screen is left.
                                User(applicationContext).setUserData(
                                    signUpResponse.data.id,
                                    signUpResponse.data.address,
                                    signUpResponse.data.phone,
                                    signUpResponse.data.firebase_token,
                                    signUpResponse.data.remember_token
                                )
                                val intent: Intent = Intent(this@SignUpActivity, CoupnActivity::class.java)
                                intent.putExtra(
                                    "phone",
                                    findViewById<TextView>(R.id.tv_nID).text.toString() + phone
                                )
                                // Clearing the task means Back from the coupon screen does not
                                // return to sign-up.
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    signUpResponse.message,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    });
            } else {
                findViewById<EditText>(R.id.et_phone).error =
                    resources.getString(R.string.enter_phone)


            }

        }


        // The spinner lists the countries in the key order of the map that getCountries() returns,
        // and its rows are built with the application context.
        val adapter: ArrayAdapter<String?> = ArrayAdapter<String?>(
            getApplicationContext(),
            android.R.layout.simple_spinner_item,
            ArrayList(signUpViewModel.getCountries().keys)
        )

        findViewById<Spinner>(R.id.spinner).adapter = adapter

        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Spinner calls this for its initial selection as well as for user changes, so the
                // prefix label is filled as soon as the list is set. A name missing from the map
                // looks up null and leaves the label empty.
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    p2: Int,
                    p3: Long
                ) {
                    findViewById<TextView>(R.id.tv_nID).text =
                        signUpViewModel.getCountries().get((findViewById<Spinner>(R.id.spinner).selectedItem).toString())
                }

                // With no selection, the prefix falls back to the value stored under the fixed
                // country key written in this call.
                override fun onNothingSelected(p0: AdapterView<*>?) {
                    findViewById<TextView>(R.id.tv_nID).text =
                        signUpViewModel.getCountries().get("مصر")
                }

            }
    }
}
