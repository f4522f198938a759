/*
 * Keeps a list of saved login accounts in preferences and holds it in one shared instance, loaded
 * on first use. Each account takes one numbered slot of four string keys, and the number of slots
 * is stored under "eg_cursor". The entry at index 0 is the default account, and the methods that
 * change the list move entries to the front or remove them. Each change then calls save, which
 * rewrites the slots from the list in its current order.
 */
package com.rensara.sdk.mgr;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountMgr {
    /**
     * One stored entry, whose four fields map to the name, old-password, new-password and type
     * keys of a single slot; the no-argument constructor leaves all four null.
     */
    public static class Account {
        public String account;
        public String old_pwd;
        public String new_pwd;
        public String type;

        public Account(String account, String old_pwd, String new_pwd, String type) {
            this.account = account;
            this.old_pwd = old_pwd;
            this.new_pwd = new_pwd;
            this.type = type;
        }

        public Account() {
            this.account = null;
            this.old_pwd = null;
            this.new_pwd = null;
            this.type = null;
        }
    }

    /**
     * Order matters: index 0 is the default. After load, this list holds only entries whose name
     * is non-empty.
     */
    public List<Account> mAccounts;
    private static AccountMgr mInstance;

    /**
     * The context is used only on the first call, which builds and loads the instance; later calls
     * ignore their argument.
     */
    public static AccountMgr getInstance(Context c){
        if(mInstance == null){
            mInstance = new AccountMgr();
            mInstance.load(c);
        }
        return mInstance;
    }

    public static Context getContext() {
        return EGSDKImpl.getInstance().getContext();
    }

    /**
     * Reads the slot count, then each slot 0..count-1, skipping slots whose name is null or empty.
     * For example, with count 3 and an empty name in slot 1, the list gets slots 0 and 2.
     */
    public void load(Context c) {
        int cursor = EGPreference.readInt(c, "eg_cursor", 0);
        mAccounts = new ArrayList<Account>();

        for (int i = 0; i < cursor; i++) {
            String name = EGPreference.readString(c, EGPreference.EG_PREF_NAME + i);
            String oldpwd = EGPreference.readString(c, EGPreference.EG_PREF_OLDPWD + i);
            String newpwd = EGPreference.readString(c, EGPreference.EG_PREF_NEWPWD + i);
            String type = EGPreference.readString(c, EGPreference.EG_PREF_TYPE + i);
            if (name != null && name.length() >= 1) {
                Account newAccount = new Account(name, oldpwd, newpwd, type);
                mAccounts.add(newAccount);
            }
        }
    }

    /**
     * Writes the entries with non-empty names into slots numbered from 0 with no gaps, then stores
     * how many were written. Keys left in higher slots from an earlier save stay in storage, but
     * load never reads them because the count stops before them.
     */
    public void save() {
        Context c = getContext();
        int cursor = 0;
        if(mAccounts != null) {
            for (int i = 0; i < mAccounts.size(); i++) {
                if (mAccounts.get(i).account != null && mAccounts.get(i).account.length() >= 1) {
                    EGPreference.saveString(c, EGPreference.EG_PREF_NAME + cursor, mAccounts.get(i).account);
                    EGPreference.saveString(c, EGPreference.EG_PREF_OLDPWD + cursor, mAccounts.get(i).old_pwd);
                    EGPreference.saveString(c, EGPreference.EG_PREF_NEWPWD + cursor, mAccounts.get(i).new_pwd);
                    EGPreference.saveString(c, EGPreference.EG_PREF_TYPE + cursor, mAccounts.get(i).type);
                    cursor++;
                }
            }
            EGPreference.saveInt(c, "eg_cursor", cursor);
        }else{
            EGPreference.clearPrefs(c);
        }
    }

    public Account getDefault(){
        if(mAccounts.size() > 0) {
            return mAccounts.get(0);
        }
        return null;
    }

    /**
     * Moves one entry to the front and keeps the others in order: [A,B,C] with index 2 becomes
     * [C,A,B]. Index 0 is skipped because that entry is already the default.
     */
    public void setDefault(int index){
        if(index > 0 && index < mAccounts.size()){
            Account target = mAccounts.get(index);
            mAccounts.remove(index);
            mAccounts.add(0, target);
            save();
        }
    }

    /**
     * Sets both passwords to empty strings and keeps the entry, since its name still lets save
     * write it.
     */
    public void delDefaultPwd(){
        Account old = getDefault();
        old.new_pwd = "";
        old.old_pwd = "";
        save();
    }

    /**
     * Ends with no other entry of the same name and the given account first: [A,B,C] plus a new B
     * gives [B',A,C].
     */
    public void addDefault(Account defaultAccount){
        Account old = null;
        if(mAccounts.size() > 0) {
            old = mAccounts.get(0);
            if (old.account != null && defaultAccount.account != null) {
                if (old.account.contentEquals(defaultAccount.account)) {
                    mAccounts.remove(0);
                }
            }
        }
        Iterator<Account> it = mAccounts.iterator();
        while(it.hasNext()){
            Account a = it.next();
            if(a != null && a.account != null && a.account.contentEquals(defaultAccount.account)){
                it.remove();
            }
        }
        mAccounts.add(0, defaultAccount);
        save();
    }

    /**
     * Saving after removal renumbers the slots, so the entries that follow move down by one.
     */
    public void removeAt(int index) {
        if(mAccounts != null) {
            if (index < mAccounts.size()) {
                mAccounts.remove(index);
                save();
            }
        }
    }

    public Account getAt(int index){
        if(mAccounts != null && mAccounts.size() > 0){
            return mAccounts.get(index);
        }
        return null;
    }

    public int getAccCnt(){
        return mAccounts.size();
    }

    /**
     * Returns the first entry whose name matches the given text exactly, or null.
     */
    public Account getByName(String name){
        if(mAccounts == null || name == null){
            return null;
        }
        Iterator<Account> it = mAccounts.iterator();
        while(it.hasNext()){
            Account a = it.next();
            if(a != null && a.account != null && a.account.contentEquals(name)){
                return a;
            }
        }
        return null;
    }
}
