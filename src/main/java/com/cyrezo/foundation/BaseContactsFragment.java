package com.cyrezo.foundation;

/**
 * Base of the contacts tab. The main screen asks it to load its content, and the contact sync asks
 * it to refresh after the local contacts changed. Both do nothing here.
 */
public class BaseContactsFragment extends BaseMainFragment {

    public void loadContactsContent() {
    }

    public void updateConstacts() {
    }

    public void Num() {
    }
}
