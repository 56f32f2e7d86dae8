/*
 * Singleton wrapper around one FragmentManager, which the host must supply through
 * setFragmentManager before any other call. replace swaps the fragment in a container unless one
 * with the same tag is already there. add either layers a fragment on the back stack while hiding
 * the current one, or brings back a fragment already registered under the tag. clearAllFragment
 * removes every fragment the manager holds. All commits allow state loss, so they also go through
 * after the host has saved its state.
 */
package com.telrobex.marksix.singletonClass;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Constructor;
import java.util.List;

public class FragmentFactory {
    private static FragmentFactory fragmentFactory=new FragmentFactory();
    private FragmentManager fragmentManager;
    public static FragmentFactory get(){return fragmentFactory;}

    public FragmentManager getFm() {return fragmentManager;}

    private FragmentFactory(){}

    /**
     * Returns a new instance built through the private constructor; it has no FragmentManager yet,
     * so setFragmentManager must be called on it again.
     */
    public FragmentFactory initialize(){
        try {
            Class clss=FragmentFactory.class;
            Constructor<FragmentFactory> constructor=clss.getDeclaredConstructor();
            constructor.setAccessible(true);
            fragmentFactory=constructor.newInstance();
        }catch (Exception ex){
            Log.d("error","FragmentFactory.deleteClass() : "+ex.getMessage());
        }
        return fragmentFactory;
    }

    public void setFragmentManager(FragmentManager fragmentManager){
        this.fragmentManager=fragmentManager;
    }

    public void replace(int id, Fragment fragment, String tag){
        // Pops only the top back-stack entry; deeper entries pushed by earlier add calls remain.
        popBackStackImmediate();
        Fragment currentFragment=fragmentManager.findFragmentById(id);
        // A fragment with the same tag is already in the container, so the passed fragment is
        // discarded.
        if(currentFragment!=null&&tag.equals(currentFragment.getTag()))
            return;
        // Commits synchronously so the next findFragmentById already sees it; replace does not
        // push a back-stack entry.
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(id,fragment,tag).commitNowAllowingStateLoss();

    }

    public void add(int id, Fragment fragment, String tag){
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        Fragment currentFragment=fragmentManager.findFragmentById(id);
        Fragment taggedFragment=fragmentManager.findFragmentByTag(tag);

        // Three cases: the tagged fragment is already current, so nothing happens; it exists but
        // is not current, so it is brought back; otherwise the current one is hidden and the new
        // one is added.
        if(currentFragment!=null){
            if(currentFragment.equals(taggedFragment)){
                return;
            }
            if(taggedFragment!=null){
                // Flag 0 pops the entries above the one named tag but keeps that entry, leaving
                // the tagged fragment on top before it is shown.
                fragmentManager.popBackStackImmediate(taggedFragment.getTag(),0);
                fragmentTransaction.show(taggedFragment).commitAllowingStateLoss();
                return;
            }
            fragmentTransaction.hide(currentFragment);
        }
        // The back-stack entry is named by the tag, which is what the pop by name above looks up.
        fragmentTransaction.add(id,fragment,tag).addToBackStack(tag).commitAllowingStateLoss();


    }

    public void clearAllFragment(){
        // Each fragment is removed in its own commit; a commit that throws is skipped so the rest
        // are still removed.
        List<Fragment> fragments=fragmentManager.getFragments();

        Fragment frag;
        for(int i=0;i< fragments.size(); i++){
            frag= fragments.get(i);
            try{
                fragmentManager.beginTransaction().remove(frag).commitAllowingStateLoss();
            }catch (Exception ex){

            }
        }
    }

    public int getBackStackEntryCount(){return fragmentManager.getBackStackEntryCount();}
    public void popBackStackImmediate(){fragmentManager.popBackStackImmediate();}
}
