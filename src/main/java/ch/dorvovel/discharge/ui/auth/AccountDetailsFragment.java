package ch.dorvovel.discharge.ui.auth;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.binding.AccountDetailsBinding;
import ch.dorvovel.discharge.model.User;

import com.google.gson.Gson;

/**
 * Shows and edits the current user's email and names through data binding. The editable state
 * survives recreation.
 */
public class AccountDetailsFragment extends Fragment {
    @BindView(R.id.layout_email)
    TextInputLayout layoutEmail;
    @BindView(R.id.text_email)
    EditText textEmail;
    @BindView(R.id.text_first_name)
    EditText textFirstName;
    @BindView(R.id.text_last_name)
    EditText textLastName;

    private boolean editable;
    private Unbinder unbinder;
    private User user;
    private AccountDetailsBinding binding;

    /**
     * The editable flag travels in the arguments under "editable".
     */
    public static AccountDetailsFragment newInstance(boolean editable) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("editable", editable);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        binding = AccountDetailsBinding.inflate(inflater);
        View v = binding.getRoot();
        unbinder = ButterKnife.bind(this, v);

        // The enabled state of the fields starts out matching editable.
        binding.setEditable(editable);
        binding.setUser(user);

        return v;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A bundle from getArguments() is read on first creation. On recreation the saved state holds the current
        // value and is read instead.
        if (getArguments() != null && savedInstanceState == null) {
            Bundle args = getArguments();
            editable = args.getBoolean("editable");
        } else if (savedInstanceState.containsKey("editable")) {
            editable = savedInstanceState.getBoolean("editable");
        }

        // Holds the shared current user object, so saveChanges changes it in place.
        user = App.getCurrentUser();
    }

    /**
     * Enables or disables editing for this fragment.
     */
    public final void setEditable(boolean editable) {
        this.editable = editable;
        binding.setEditable(editable);
    }

    /**
     * Check if editing of fields is enabled.
     *
     * @return True if editing is enabled.
     */
    public final boolean isEditable() {
        return editable;
    }

    /**
     * Reads user input and updates user accordingly.
     *
     * Before saving, all values are checked for correctness. If
     * one value in the form is invalid, false is returned and the
     * user object remains unchanged.
     *
     * @return True is changes are valid and saved, false otherwise.
     */
    public final boolean saveChanges() {
        getView().requestFocus();
        validateEmail();

        if (layoutEmail.isErrorEnabled()) {
            return false;
        }

        // Reached only when the email passed validation, so an invalid form leaves the user
        // untouched.
        user.setEmail(textEmail.getText().toString());
        user.setFirstName(textFirstName.getText().toString());
        user.setLastName(textLastName.getText().toString());

        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        state.putBoolean("editable", editable);

        super.onSaveInstanceState(state);
    }

    /**
     * Reloads the user from settings.
     *
     * <p/>This method also notifies the user binding about the update.
     */
    public final void reloadUser() {
        // Replaces the user with a fresh copy from the "currentUser" setting, dropping unsaved
        // edits. The copy becomes the current user again, so saveChanges changes the user that is
        // saved.
        Gson gson = new Gson();
        User user = gson.fromJson(App.getSettings().getString(
                "currentUser", null), User.class);

        this.user = user;
        App.setCurrentUser(user);

        binding.setUser(user);
        binding.invalidateAll();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    /**
     * Empty email counts as valid. Returns false so the editor action is not consumed.
     */
    @OnEditorAction
    public boolean validateEmail() {
        String email = textEmail.getText().toString();

        if (!email.isEmpty() && !email.matches("^[\\p{L}\\p{N}\\._%+-]+@[\\p{L}\\p{N}\\.\\-]+\\" +
                ".[\\p{L}]{2,}$")) {

            layoutEmail.setError(getActivity().getString(R.string.register_email_error));
            layoutEmail.setErrorEnabled(true);
        } else {
            layoutEmail.setError(null);
            layoutEmail.setErrorEnabled(false);
        }

        return false;
    }
}
