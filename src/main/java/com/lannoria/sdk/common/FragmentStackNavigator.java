/*
 * Keeps a list of the fragments shown in one container and turns push, replace, pop and clear into
 * edits on a single batched FragmentTransaction. Each edit goes through ensureTransaction, which
 * opens the transaction lazily and cancels any posted commit, so later edits join the same batch.
 * Nothing reaches the FragmentManager until commitAsync posts commitRunnable, commitNow runs the
 * commit at once, or clear commits directly. The last element of the list is the visible top and
 * the first is the bottom, which push can return to. After a commit has run, the listener gets the
 * stack size and the top fragment.
 */
package com.lannoria.sdk.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public final class FragmentStackNavigator {

    public interface OnStackChangedListener {

        void onChanged(int stackSize, Fragment topFramgent);
    }

    private static final String STACK_KEY = "net.simonvt.util.FragmentStack.stack";

    private FragmentManager fragmentManager;

    private int containerId;

    /**
     * The pending batch shared by every edit method; it is null when no batch is open.
     */
    private FragmentTransaction transaction;

    private LinkedList<Fragment> stack = new LinkedList<Fragment>();

    /**
     * Every tag ever pushed, so clear can find fragments that are no longer in the list.
     */
    private Set<String> tags = new HashSet<String>();

    private OnStackChangedListener listener;

    private Handler handler;

    private int enterAnim;

    private int exitAnim;

    private int popEnterAnim;

    private int popExitAnim;

    private Activity activity;

    public static FragmentStackNavigator create (FragmentActivity activity, int containerId,
        OnStackChangedListener l) {
        return new FragmentStackNavigator (activity, containerId, l);
    }

    private FragmentStackNavigator (FragmentActivity activity, int containerId, OnStackChangedListener l) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager ();
        this.containerId = containerId;
        this.listener = l;
        handler = new Handler ();
    }

    private void detach (Fragment fragment) {
        if (fragment != null && !fragment.isDetached ()) {
            ensureTransaction ();
            transaction.detach (fragment);
        }
    }

    private void attach (Fragment fragment, String tag) {
        if (fragment == null)
            return;

        // A fragment that was never detached is added under its tag only if it is not yet added,
        // and a detached one is re-attached, so an already attached fragment causes no change.
        if (!fragment.isDetached ()) {
            if (!fragment.isAdded ()) {
                ensureTransaction ();
                transaction.add (containerId, fragment, tag);
            }
        } else {
            ensureTransaction ();
            transaction.attach (fragment);
        }
    }

    private void remove (Fragment fragment) {
        if (fragment != null && fragment.isAdded ()) {
            ensureTransaction ();
            transaction.remove (fragment);
        }
    }

    private void detachTop () {
        detach (stack.peekLast ());
    }

    private void hideAll () {
        // The bottom fragment is only detached, which keeps it for later reuse, while all the
        // others are removed; the list is then emptied.
        Fragment v = stack.peekFirst ();
        for (Fragment f : stack) {
            if (f != v) {
                remove (f);
            } else {
                detach (f);
            }
        }

        stack.clear ();
    }

    private void notifyListener () {
        // Skipped for an empty stack because there is no top to report.
        if (listener != null && stack.size () > 0)
            listener.onChanged (stack.size (), stack.peekLast ());
    }

    private FragmentTransaction ensureTransaction () {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction ();
        }

        // Cancelling the posted commit keeps edits made after commitAsync, but before the post
        // runs, inside the same commit.
        handler.removeCallbacks (commitRunnable);
        return transaction;
    }

    public void clear () {
        ensureTransaction ();
        transaction.setCustomAnimations (enterAnim, exitAnim);

        // Every fragment except the bottom is removed here; the loop over tags below then removes
        // each fragment found under a pushed tag, including ones no longer in the list.
        Fragment v = stack.peekFirst ();
        for (Fragment f : stack) {
            if (f != v) {
                remove (f);
            }
        }

        stack.clear ();

        for (String tag : tags) {
            Fragment f = fragmentManager.findFragmentByTag (tag);
            remove (f);
        }

        transaction.commit ();
        transaction = null;
    }

    public void setAnimations (int enter, int exit, int popEnter, int popExit) {
        enterAnim = enter;
        exitAnim = exit;
        popEnterAnim = popEnter;
        popExitAnim = popExit;
    }

    public void saveState (Bundle outState) {
        // Pending edits are committed first so the saved tags match what the manager holds;
        // restoreState looks each tag up again, so each fragment must have been added under its
        // tag.
        commitNow ();
        String[] tags = new String[stack.size ()];
        int i = 0;
        for (Fragment f : stack) {
            tags[i] = f.getTag ();
            i++;
        }

        outState.putStringArray (STACK_KEY, tags);
    }

    public void push (Class<?> clazz, String tag) {
        push (clazz, tag, null);
    }

    public void push (Class<?> clazz, String tag, Bundle args) {
        Fragment exisiting = stack.peekFirst ();

        // If the tag names the bottom fragment, everything above it is removed and the bottom is
        // re-attached, so [A,B,C] pushed with A's tag becomes [A]; with a single element nothing
        // changes.
        if (exisiting != null && tag.equals (exisiting.getTag ())) {
            if (stack.size () > 1) {
                ensureTransaction ();
                transaction.setCustomAnimations (popEnterAnim, popExitAnim);
                while (stack.size () > 1) {
                    remove (stack.pollLast ());
                }

                attach (stack.peek (), tag);
            }
        } else {
            // Otherwise a fragment already registered under the tag is reused or a new one is
            // built from the class. The stack is emptied by hideAll and this fragment becomes its
            // only element; stack.remove first keeps a reused fragment out of hideAll.
            Fragment f = fragmentManager.findFragmentByTag (tag);
            if (f == null)
                f = Fragment.instantiate (activity, clazz.getName (), args);

            ensureTransaction ();
            transaction.setCustomAnimations (enterAnim, exitAnim);
            stack.remove (f);
            hideAll ();
            attach (f, tag);
            stack.add (f);
            tags.add (tag);
        }
    }

    public boolean pop (boolean noAnim) {
        // Needs at least two elements, so the bottom is never popped and false is returned for one
        // or zero. The top is removed and the one below is re-attached; only when noAnim is true
        // is the commit scheduled here, otherwise the caller must call commit.
        if (stack.size () > 1) {
            ensureTransaction ();
            transaction.setCustomAnimations (popEnterAnim, popExitAnim);

            Fragment exit = stack.pollLast ();
            remove (exit);
            Fragment restore = stack.peekLast ();
            attach (restore, restore.getTag ());
            if (noAnim) {
                commitAsync ();
            }
            return true;
        }

        return false;
    }

    public int size () {
        return stack.size ();
    }

    public void restoreState (Bundle savedInstanceState) {
        String[] tags = savedInstanceState.getStringArray (STACK_KEY);

        // Rebuilds the list in the saved order, bottom first, then tells the listener about the
        // restored top.
        for (String tag : tags) {
            Fragment f = fragmentManager.findFragmentByTag (tag);
            stack.add (f);
        }
        notifyListener ();
    }

    public void replace (Class<?> clazz, String tag) {
        replace (clazz, tag, null);
    }

    public void replace (Class<?> clazz, String tag, Bundle args) {
        Fragment exist = fragmentManager.findFragmentByTag (tag);
        // Does nothing when the tag's fragment is already on top. Otherwise the top is detached,
        // not removed, so a later pop can re-attach it, and the found or new fragment is attached
        // and appended, so [A] becomes [A,B].
        if (stack.isEmpty () || stack.getLast () != exist) {
            ensureTransaction ();

            transaction.setCustomAnimations (enterAnim, exitAnim);

            detachTop ();
            Fragment f = exist;
            if (f == null)
                f = Fragment.instantiate (activity, clazz.getName (), args);

            attach (f, tag);
            stack.add (f);
        }
    }

    /** Puts the fragment on top of the stack, so pop comes back (the fragments call this form). */
    public void pushFragment (Class<?> clazz, String tag) {
        replace (clazz, tag);
    }

    /** Shows the fragment alone, the stack reset to it (the fragments call this form). */
    public void replaceFragment (Class<?> clazz, String tag) {
        push (clazz, tag);
    }

    public boolean commit () {
        return commitAsync ();
    }

    public Fragment top () {
        return stack.peekLast ();
    }

    public boolean pop () {
        return pop (false);
    }

    public boolean commitAsync () {
        // An absent or empty batch is not posted, and the method returns false.
        if (transaction == null || transaction.isEmpty ()) {
            return false;
        }

        handler.removeCallbacks (commitRunnable);
        handler.post (commitRunnable);
        return true;
    }

    /**
     * Executing pending transactions before notifying lets the listener see the new top. If commit
     * throws, the pending transaction is dropped.
     */
    private final Runnable commitRunnable = new Runnable () {
        @Override
        public void run () {
            if (transaction != null) {
                try {
                    transaction.commit ();
                    fragmentManager.executePendingTransactions ();
                    transaction = null;
                    notifyListener ();
                } catch (Exception e) {
                    transaction = null;
                    e.printStackTrace ();
                }
            }
        }
    };

    public boolean commitNow () {
        if (transaction == null || transaction.isEmpty ()) {
            return false;
        }

        handler.removeCallbacks (commitRunnable);
        transaction.commit ();
        transaction = null;
        // The listener is notified only when executePendingTransactions reports work done, and the
        // return value tells the caller the same.
        if (fragmentManager.executePendingTransactions ()) {
            notifyListener ();
            return true;
        }

        return false;
    }
}
