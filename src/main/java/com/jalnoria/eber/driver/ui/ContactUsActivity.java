/*
 * Shows the driver's support screen and opens one of four contact channels from its buttons: an
 * email draft, a WhatsApp chat, a Messenger conversation, or the Freshchat conversation list.
 * onCreate loads the stored session first, then sets up Freshchat with the stored language and the
 * driver's profile, so the live-chat button finds a ready user later. The email and WhatsApp
 * messages are built from the same session fields: unique id, name, email and phone with country
 * code.
 */
package com.jalnoria.eber.driver.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.helpers.AppLocaleManager;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.queencar.driver.R;

import java.util.Locale;
import java.util.Random;

public class ContactUsActivity extends AppBaseActivity {
  private MyFontTextView thankYouText;
  private PreferenceHelper session;

  /**
   * Applies the saved language before the chat SDK starts so its screens follow it. A locale
   * failure is only printed and setup continues. setUser failures are caught and printed, so the
   * screen still opens.
   */
  private void setupFreshchat() {
    try {
      AppLocaleManager.setLocale(new Locale(session.getLanguageCode()));
      AppLocaleManager.applyLocale(
          getApplication(), getBaseContext().getResources().getConfiguration());
    } catch (Exception e) {
      e.printStackTrace();
    }
    FreshchatConfig freshchatConfig =
        new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
    freshchatConfig.setCameraCaptureEnabled(false);
    freshchatConfig.setGallerySelectionEnabled(true);
    Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

    FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();
    Random r = new Random();
    // nextInt(9000000) gives 0 to 8999999, so the suffix is always a seven-digit number from
    // 1000000 to 9999999. It is used as the last name when no first name is stored.
    int userPostFix = r.nextInt(9000000) + 1000000;
    String firstName;
    String lastName;
    // Only the first name is checked; a stored first name with no last name passes it through
    // empty.
    if (session.getFirstName().isEmpty()) {
      firstName = "driver";
      lastName = String.valueOf(userPostFix);
    } else {
      firstName = session.getFirstName();
      lastName = session.getLastName();
    }
    user.setFirstName(firstName);
    user.setLastName(lastName);
    user.setEmail(session.getEmail());
    // The country-code argument is left empty, and the full number is the stored country phone
    // code followed directly by the contact number.
    user.setPhone("", session.getCountryPhoneCode() + session.getContactNumber());
    try {
      Freshchat.getInstance(getApplicationContext()).setUser(user);
    } catch (MethodNotAllowedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onNavigationClick() {
    onBackPressed();
  }

  @Override
  public void onClick(View v) {
    // Dispatches on the tapped view's id; any id other than the four contact buttons does nothing.
    switch (v.getId()) {
      case R.id.btnWhats:
        openWhatsapp();
        break;
      case R.id.btnEmail:
        openEmail();
        break;
      case R.id.btnMessenger:
        openMessenger();
        break;
      case R.id.btnLiveChat:

        Freshchat.showConversations(this);
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Re-applies the app locale after a configuration change so the app keeps the stored language.
    AppLocaleManager.applyLocale(getApplication(), newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact_us);
    setupFullScreenToolbar();
    session = PreferenceHelper.getInstance(this);
    setToolbarTitle(getResources().getString(R.string.text_contact_us));
    thankYouText = findViewById(R.id.tvThankYouFor);
    thankYouText.setText(getString(R.string.txt_contact_us));
    // Must run after session is assigned above, because setupFreshchat reads every profile field
    // from it.
    setupFreshchat();
  }

  void openEmail() {
    // Subject and body travel as mailto query parameters, and the body uses HTML bold and break
    // tags to lay out the driver's details.
    String emailString =
        "mailto:"
            + session.getAdminEmail()
            + "?&subject="
            + "Driver id : "
            + session.getUniqueId()
            + "&body="
            + "<b>"
            + getString(R.string.email_welcome)
            + "</b>"
            + ""
            + "<br />"
            + "Driver id : "
            + session.getUniqueId()
            + "<br />Driver Name : "
            + session.getFirstName()
            + " "
            + session.getLastName()
            + "<br />Driver Email : "
            + session.getEmail()
            + "<br />Driver Number : "
            + session.getCountryPhoneCode()
            + session.getContactNumber()
            + "<br />"
            + getString(R.string.message_email)
            + "<br /> <br />";

    // ACTION_SENDTO with a mailto URI targets mail apps only; when none can take it, the exception
    // is swallowed and the tap has no effect.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setData(Uri.parse(emailString));
    try {

      startActivity(emailIntent);

    } catch (ActivityNotFoundException ex) {
      // no mail app installed
    }
  }

  void openMessenger() {
    try {
      Intent shareIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/" + "000000000000000"));
      // Starts the chat only if some installed app can handle the messenger URI; otherwise the tap
      // does nothing.
      if (shareIntent.resolveActivity(getPackageManager()) != null) {
        startActivity(shareIntent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void openWhatsapp() {
    // Plain-text form of the email body, with newlines in place of HTML breaks, prefilled as the
    // chat message.
    String message =
        "Customer type : Driver"
            + "\nDriver id : "
            + session.getUniqueId()
            + "\nDriver Name : "
            + session.getFirstName()
            + " "
            + session.getLastName()
            + "\nDriver Email : "
            + session.getEmail()
            + "\nDriver Number : "
            + session.getCountryPhoneCode()
            + session.getContactNumber()
            + "\n"
            + getString(R.string.message_email)
            + "\n\n";
    try {
    // The target number is read from the session at tap time. Any failure to start the chat is
    // caught and printed.
    String phoneId=session.getWhatsappNumber();
      Intent sendIntent =
          new Intent(
              Intent.ACTION_VIEW,
              Uri.parse("https://api.whatsapp.com/send?phone="+phoneId+"&text=" + message));

      startActivity(sendIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
