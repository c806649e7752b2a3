/*
 * Hosts the wallet screen where a driver redeems a scratch card. The layout is bound both to
 * PurchaseViewModel and to this activity as PurchaseListener, and string-resource ids posted to
 * messageId appear as toasts.
 */
package com.jalnoria.eber.driver.ui.purchase

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.jalnoria.eber.driver.AppBaseActivity
import com.jalnoria.eber.driver.databinding.PurchaseBinding
import com.jalnoria.eber.driver.helpers.AppUtils
import com.jalnoria.eber.driver.helpers.ViewModelUtil
import com.queencar.driver.R

class PurchaseActivity : AppBaseActivity(), PurchaseListener {

    private lateinit var viewModel: PurchaseViewModel
    private lateinit var binding: PurchaseBinding
    private fun obtainViewModel(): PurchaseViewModel =
            ViewModelUtil.getViewModel(this, PurchaseViewModel::class.java)

    private fun observeMessages() {
        // This only observes messageId. It must run after viewModel is assigned
        // in onCreate. The cast assumes the value is a string resource id.
        viewModel.messageId.observe(this) {
            AppUtils.showToast(getString(it as Int), this)
        }
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The toolbar's navigation click also comes through here, so both ways out use the same
        // slide animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onClick(view: View) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_purchase)
        setupFullScreenToolbar()
        setToolbarTitle(getString(R.string.text_wallet))
        viewModel = obtainViewModel()
        binding.setViewModel(viewModel)
        binding.setActivity(this)
        // With a lifecycle owner set, the LiveData values reached through the bound view model
        // update the views as they change.
        binding.setLifecycleOwner(this)


        observeMessages()
    }
}
