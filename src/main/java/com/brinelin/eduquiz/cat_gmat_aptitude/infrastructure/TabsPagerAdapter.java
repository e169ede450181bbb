/*
 * Supplies the pages of a tabbed pager. Each of the first three tabs gets a CategoryOneFragment
 * for the same category and user, and is told which tab it is by a 1-based number.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinelin.eduquiz.cat_gmat_aptitude.fragments.CategoryOneFragment;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	
	private CategoryModel category;
	/**
	 * The tab count reported to the pager is taken as given; getItem returns null for any index
	 * past 2.
	 */
	private int count;
	private UserModel userM;

	public TabsPagerAdapter(FragmentManager fm, int count, CategoryModel category, UserModel userM) {
		super(fm);
		this.count = count;
		this.category = category;
		this.userM = userM;
	}

	@Override
    public Fragment getItem(int index) {
		CategoryOneFragment fragment;
		
        // Indexes 0 to 2 map to tab numbers 1 to 3. FragmentPagerAdapter calls this only when the
        // FragmentManager does not already hold the fragment for that position.
        switch (index) {
        case 0:
            fragment = CategoryOneFragment.newInstance(category, userM,1);
        	break;
        case 1:
        	fragment = CategoryOneFragment.newInstance(category, userM,2);
        	break;
        case 2:
        	fragment = CategoryOneFragment.newInstance(category, userM,3);
        	break;
        default:
        	fragment = null;
        }
 
        return fragment;
    }
 
    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return count;
    }
}
