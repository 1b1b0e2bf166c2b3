/*
 * Holds the latest contact and call-log lists in LiveData so screens sharing this ViewModel see
 * the same data. The setters use setValue, so they must run on the main thread; observers then
 * receive the new list.
 */
package test.liruimin.utils.calllog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import test.liruimin.utils.contacts.ContactInfo;

public class SharedViewModel extends ViewModel {
    private final MutableLiveData<List<ContactInfo>> allContacts = new MutableLiveData<>();
    private final MutableLiveData<List<CallRecord>> allCallLogs = new MutableLiveData<>();

    public LiveData<List<CallRecord>> getCallLogs() {
        return allCallLogs;
    }

    public LiveData<List<ContactInfo>> getContacts() {
        return allContacts;
    }

    public void setCallLogs(List<CallRecord> callLogs) {
        allCallLogs.setValue(callLogs);
    }

    public void setContacts(List<ContactInfo> contacts) {
        allContacts.setValue(contacts);
    }
}
