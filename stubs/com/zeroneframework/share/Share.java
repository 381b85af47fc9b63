// Small working replacement for the maker's share library: show() offers the app's name and
// description to other apps, feedBack() opens a mail to the feedback address. The library's
// Facebook login (a sign-in service) is not rebuilt, so its icons and texts are not used.
package com.zeroneframework.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Share {
	Activity act;
	int title;
	int appName;
	int feedBackMail;
	int description;

	public Share(Activity act, int title, int appName, int pleaseWait, int feedBackMail,
			int description, int closeIcon, int facebookLogoutIcon, int facebookLoginIcon,
			int close) {
		this.act = act;
		this.title = title;
		this.appName = appName;
		this.feedBackMail = feedBackMail;
		this.description = description;
	}

	public void show() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, act.getString(appName));
		send.putExtra(Intent.EXTRA_TEXT, act.getString(appName) + "\n" + act.getString(description));
		act.startActivity(Intent.createChooser(send, act.getString(title)));
	}

	public void feedBack() {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + act.getString(feedBackMail)));
		mail.putExtra(Intent.EXTRA_SUBJECT, act.getString(appName));
		act.startActivity(mail);
	}
}
