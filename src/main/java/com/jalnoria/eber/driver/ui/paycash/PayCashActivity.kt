/*
 * Shows the pay-cash screen backed by BankListViewModel. Error ids from the view model become
 * toasts, tapping the attachment view opens the bundled receipt image full-size, and the WhatsApp
 * button hands a prefilled driver summary to the admin chat. onCreate must assign binding and
 * viewModel before bindListeners runs, since both are lateinit.
 */
package com.jalnoria.eber.driver.ui.paycash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.jalnoria.eber.driver.AppBaseActivity
import com.jalnoria.eber.driver.databinding.PaycashBinding
import com.jalnoria.eber.driver.helpers.AppUtils
import com.jalnoria.eber.driver.helpers.ViewModelUtil
import com.jalnoria.eber.driver.ui.ZoomInImageActivity
import com.queencar.driver.R

class PayCashActivity : AppBaseActivity() {

    private lateinit var viewModel: BankListViewModel
    private lateinit var binding: PaycashBinding
    private fun obtainViewModel(): BankListViewModel =
        ViewModelUtil.getViewModel(this, BankListViewModel::class.java)

    /**
     * Opens a WhatsApp chat with the admin number, prefilled with the
     * driver's details.
     */
    private fun openWhatsapp() {

        // Each field comes from preferenceHelper and is joined with newlines; the phone code and
        // number are joined with no separator, and the text ends with the message_email string and
        // two blank lines.
        val message = "Customer type : Driver\n" + "Driver id : " + preferenceHelper.getDriverId() +
                "\nDriver Name : " + preferenceHelper.getDriverFirstName() + " " + preferenceHelper.getDriverLastName() +
                "\nDriver Email : " + preferenceHelper.getDriverEmail() +
                "\nDriver Number : " + preferenceHelper.getDriverPhoneCode() + preferenceHelper.getDriverPhone() + "\n" + getString(R.string.message_email) + "\n" + "\n"
        try {
            // The message is Uri-encoded so its newlines and spaces survive in the query string,
            // while the admin phone is inserted unencoded.
            val url = String.format(
                    "https://api.whatsapp.com/send?phone=%s&text=%s",
                    preferenceHelper.getAdminPhone(),
                    Uri.encode(message)
            )
            val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
            )
            startActivity(intent)
        } catch (e: Exception) {
            // If no activity can open the link, the error is only printed and the user sees
            // nothing.
            e.printStackTrace()
        }
    }

    private fun bindListeners() {
        viewModel.errorState.observe(this) {
            // Assumes each errorState value is a string resource id; any other type makes the cast
            // throw.
            AppUtils.showToast(getString(it as Int), this)
        }

        binding.att.setOnClickListener {
            ZoomInImageActivity.start(this, R.drawable.receipt)
        }
        binding.btnWhats.setOnClickListener {
            openWhatsapp()
        }
    }


    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onClick(view: View) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pay_cash)
        viewModel = obtainViewModel()
        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(this)

        bindListeners()
        setupFullScreenToolbar()
        setToolbarTitle(resources.getString(R.string.txt_pay_cash))
    }
}
