package ir.braderex.novinvisit.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.braderex.novinvisit.activity.DoctorPanelFrag;
import ir.braderex.novinvisit.activity.History;
import ir.braderex.novinvisit.activity.Main;
import ir.braderex.novinvisit.activity.MyReserves;
import ir.braderex.novinvisit.activity.UserProfile;

import models.User;

/**
 * Root's pages, right to left: search (Page_1), my reserves, history, the doctor panel for a
 * type-2 user, and the profile at index 0 (Page_5; also Page_4 without the doctor panel).
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	public static int Page_1, Page_2, Page_3, Page_4, Page_5;

	Context context;
	boolean isType2;

	public ViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
		isType2 = User.isUserIsType2(context);
		Page_1 = isType2 ? 4 : 3;
		Page_2 = Page_1 - 1;
		Page_3 = Page_1 - 2;
		Page_4 = isType2 ? 1 : 0;
		Page_5 = 0;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == Page_5)
			return UserProfile.newInstance(context);
		if (position == Page_1)
			return Main.newInstance(context);
		if (position == Page_2)
			return MyReserves.newInstance(context);
		if (position == Page_3)
			return History.newInstance(context);
		return DoctorPanelFrag.newInstance(context);
	}

	@Override
	public int getCount() {
		return isType2 ? 5 : 4;
	}
}
