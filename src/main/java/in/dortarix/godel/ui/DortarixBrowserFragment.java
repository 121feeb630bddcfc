package in.dortarix.godel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.dortarix.godel.R;
import in.dortarix.godel.ui.dialog.DortarixSafeDialogManager;
import in.dortarix.godel.util.SessionInfo;

/**
 * The payment screen that a host activity shows, with the arguments cardBrand, bank and
 * bankImage. Its footer shows the card brand and bank logos and the secure-info button.
 */
public class DortarixBrowserFragment extends Fragment {
    private CardDetails cardDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The info button's dialog manager is bound to the fragment shown now.
        DortarixSafeDialogManager.recreateInstance(this);
        Bundle arguments = getArguments();
        SessionInfo.getInstance().setSession(arguments);
        cardDetails = new CardDetails(SessionInfo.getInstance().getString("cardBrand"), SessionInfo.getInstance().getString("bank"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View footer = inflater.inflate(R.layout.dortarix_secure_footer, container, false);
        new DortarixSecureFooter(this).bindViews(footer);
        return footer;
    }

    public CardDetails getCardDetails() {
        return cardDetails;
    }

    /**
     * The activity that shows this fragment, or null once it is detached.
     */
    public Context getFragmentContext() {
        return getActivity();
    }

    /**
     * The fragment shown now in this fragment's container, or null when none is visible.
     */
    public Fragment getVisibleFragment() {
        FragmentManager manager = getFragmentManager();
        if (manager == null)
            return null;
        Fragment shown = manager.findFragmentById(getId());
        return shown != null && shown.isVisible() ? shown : null;
    }

    public static class CardDetails {
        private final String cardBrand;
        private final String bank;

        public CardDetails(String cardBrand, String bank) {
            this.cardBrand = cardBrand;
            this.bank = bank;
        }

        public String getCardBrand() {
            return cardBrand;
        }

        public String getBank() {
            return bank;
        }
    }
}
