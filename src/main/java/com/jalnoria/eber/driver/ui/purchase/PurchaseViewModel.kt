/*
 * Formats a typed scratch-card code, allows submission only when the code is complete and no
 * request is running, and redeems it through ApiService.useScratch. onCardCodeChanged and the
 * network callbacks all go through updateState, which keeps isValid and isLoading in step with
 * submitEnabled. Outcomes set successFlag or wrongCardFlag, and statusText and statusColor derive
 * their text and colour from those two flags.
 */
package com.jalnoria.eber.driver.ui.purchase

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.jalnoria.eber.driver.helpers.AppUtils
import com.jalnoria.eber.driver.helpers.LiveEvent
import com.jalnoria.eber.driver.helpers.PreferenceHelper
import com.jalnoria.eber.driver.models.responsemodels.UseScratchResponse
import com.jalnoria.eber.driver.network.ApiClient
import com.jalnoria.eber.driver.network.ApiService
import com.queencar.driver.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.TimerTask

class PurchaseViewModel(val context: Application) : AndroidViewModel(context) {

    val balance = LiveEvent<String>().apply {
        this.value =
            "${PreferenceHelper.getInstance(context).getWalletAmount()} ${PreferenceHelper.getInstance(context).getWalletCurrencyCode()}"
    }
    val messageId: LiveEvent<Any> = LiveEvent()
    val formattedCode = LiveEvent<String>()
    val cursorPosition = LiveEvent<Int>().apply {
        value = 0
    }
    val submitEnabled = LiveEvent<Boolean>().apply {
        value = false
    }
    private val successFlag = LiveEvent<Boolean>().apply {
        value = false
    }
    private val wrongCardFlag = LiveEvent<Boolean>().apply {
        value = false
    }
    /**
     * Cached so that updateState can change one flag while passing the other through unchanged.
     */
    private var isLoading = false
    private var isValid = false
    private var cardCode = ""
    val statusText =
        MediatorLiveData<String>().apply {
            // Success takes priority over a wrong card, and with neither flag set the default
            // prompt is shown; statusColor below follows the same order.
            val updateText = {
                value = context.getString(if (successFlag.value == true) R.string.success_scratch_card else if (wrongCardFlag.value == true) R.string.wrong_scratch_card else R.string.scratch_card)
            }
            this.addSource(successFlag) { updateText() }
            this.addSource(wrongCardFlag) { updateText() }
        }

    val statusColor =
        MediatorLiveData<Int>().apply {
            val updateColor = {
                value = context.resources.getColor(if (successFlag.value == true) R.color.color_green else if (wrongCardFlag.value == true) R.color.color_red else R.color.color_text_grey)
            }
            this.addSource(successFlag) { updateColor() }
            this.addSource(wrongCardFlag) { updateColor() }
        }

    fun onCardCodeChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Any edit clears the wrong-card state, so the red error resets while the driver retypes.
        wrongCardFlag.postValue(false)
        s?.let {
            val input = it.toString().trim().replace("-", "")
            val newText = StringBuilder()
            // the code is complete once the 14th character has been reached
            var complete = false
            for (i in 0 until input.length) {
                if (i > 13) break
                if (Character.isDigit(input[i])) newText.append(input[i])
                // Dashes follow the 4th and 8th characters, so 12345678901234 becomes
                // 1234-5678-901234; complete turns true once a 14th character is read.
                if (i == 3 || i == 7) newText.append('-') else if (i == 13) complete = true
            }
            val code = it.toString().trim()
            cardCode = newText.toString()
            // Only posts when formatting changed the text, so already-formatted text that comes
            // back through this method is not posted again.
            if (code != cardCode) {
                formattedCode.postValue(cardCode)
                // A deletion leaves the cursor at start; otherwise it moves past the inserted
                // text, plus one for an added dash. For example, typing the 4th digit gives start
                // 3 and count 1, and 1234 becomes 1234-, so the cursor lands at 3 + 1 + 1 = 5.
                if (before > 0 && start - before >= 0) cursorPosition.postValue(start) else
                    cursorPosition.postValue(start + (if (cardCode.length > code.length) 1 else 0) + count)

            }
            // Validity follows the new input, while the current loading state is kept.
            updateState(complete, isLoading)
        }
    }

    fun showWalletBalance(newBalance: Double?) {
        balance.postValue("${newBalance ?: balance.value} ${PreferenceHelper.getInstance(context).getWalletCurrencyCode()}")
        formattedCode.postValue("")
        successFlag.postValue(true)
        // The success state is cleared after 2 seconds on a timer thread, which then ends.
        // postValue is used because the callback runs off the main thread.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                successFlag.postValue(false)
                timer.cancel()
            }
        }, 2000)
    }

    private fun updateState(valid: Boolean, loading: Boolean) {
        isLoading = loading
        isValid = valid
        submitEnabled.postValue(!loading && valid)
    }

    fun showWrongCardError() {
        AppUtils.showToast(
            context.getString(R.string.wrong_scratch_card),
            context
        )
        wrongCardFlag.postValue(true)
    }

    fun redeemCard() {
        // Blocks a second tap while a request is in flight, because loading disables submit.
        if (submitEnabled.value == false) return
        updateState(isValid, true)
        val apiService = ApiClient.getRetrofit().create(ApiService::class.java)
        val param = JSONObject()
        param.put("token", PreferenceHelper.getInstance(context).getAccessToken())
        // The dashes are stripped, so the server receives only the digits.
        param.put("scratch_card_code", cardCode.replace("-", ""))
        apiService.useScratch(ApiClient.toJsonBody(param))
            .enqueue(object : Callback<UseScratchResponse> {
                override fun onResponse(
                    call: Call<UseScratchResponse>, res: Response<UseScratchResponse>
                ) {
                    // Loading ends before the outcome is shown, so submit re-enables for a code
                    // that is still complete.
                    updateState(isValid, false)
                    // Success needs an HTTP success, a body and its isSuccess flag; anything else
                    // is treated as a wrong card.
                    if (res.isSuccessful && res.body() != null && res.body()!!.isSuccess)
                        showWalletBalance(res.body()?.wallet)
                    else showWrongCardError()
                }

                override fun onFailure(
                    call: Call<UseScratchResponse>, t: Throwable
                ) {
                    // A network failure shows the same wrong-card error as a rejected code.
                    showWrongCardError()
                    updateState(isValid, false)
                }
            })
    }
}
