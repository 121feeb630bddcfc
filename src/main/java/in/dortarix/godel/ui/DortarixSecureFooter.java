/*
 * Fills the secure footer's views and records progress text for named events. bindViews wires the
 * info button to the shared DortarixSafeDialogManager. It then shows a card brand image chosen
 * from a fixed set of brand names and a bank image looked up by name in the app's drawables. Both
 * lookups read the fragment's card details, so these must be set before binding. updateState is
 * separate from binding: it only stores the text sent with each known event in the matching field.
 */
package in.dortarix.godel.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import in.dortarix.godel.R;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.ui.dialog.DortarixSafeDialogManager;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;

public class DortarixSecureFooter {
    public final String TAG = DortarixSecureFooter.class.getName();
    public DortarixBrowserFragment fragment;
    public String waitingText;
    public String acsStatus;
    public String sendSmsStatus;
    public String otpStatus;
    public String receivedOtp;
    public String manualOtpStatus;

    public DortarixSecureFooter(DortarixBrowserFragment fragment) {
        // waitingText starts with a default and keeps it until a WAITING_FRAGMENT event replaces
        // it.
        this.waitingText = "Waiting...";
        this.fragment = fragment;
    }

    /**
     * v must contain dortarix_secure_info and the card_brand and bank image views used below. The
     * info button reaches the dialog through the shared DortarixSafeDialogManager instance.
     */
    public void bindViews(View v){
        ImageButton infoButton = v.findViewById(R.id.dortarix_secure_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              DortarixSafeDialogManager.getInstance(fragment).showInfoDialog();
                                          }
                                      }
        );
        bindCardBrand(v);
        bindBankImage(v);
    }

    public void bindCardBrand(View v){
        // String.valueOf turns a null brand into the text "null". That text matches no brand, so
        // it ends in the not-found log rather than the null branch.
        String cardBrand = String.valueOf(fragment.getCardDetails().getCardBrand());
        if(cardBrand != null) {
            ImageView cardBrandImage = v.findViewById(R.id.card_brand);
            int imgSrc = getCardBrandDrawable(cardBrand);
            // Zero means getCardBrandDrawable found no match; the image is then left as it was,
            // with its visibility unchanged.
            if(imgSrc != 0) {
                cardBrandImage.setImageResource(imgSrc);
                cardBrandImage.setVisibility(View.VISIBLE);
            }
            else
                DortarixLogger.log(TAG, "CardBrand image not found for " + cardBrand);
        } else
            DortarixLogger.log(TAG, "CardBrand is null");
    }

    public void bindBankImage(View v){
        String bank = fragment.getCardDetails().getBank();
        // The image name comes from the session, not from the card details.
        String bankImage =  SessionInfo.getInstance().getString("bankImage");
        DortarixLogger.log(TAG, "Bank Image - " + bankImage);
        if(bank != null) {
            ImageView bankImageView = v.findViewById(R.id.bank);
            // The drawable name is the session's bankImage value with a dortarix_ prefix, lowercased
            // at lookup (for example "ABC" becomes dortarix_abc). bank only decides whether the
            // lookup runs.
            String name = "dortarix_" + bankImage;
            int imgSrc = getDrawableIdentifier(name);
            if(imgSrc != 0) {
                bankImageView.setImageResource(imgSrc);
                bankImageView.setVisibility(View.VISIBLE);
            }
        } else
            DortarixLogger.log(TAG, "Bank is null");
    }

    /**
     * Matching is exact and case-sensitive, so "VISA" gives the VISA drawable while "visa" or
     * "Visa" returns 0.
     */
    private int getCardBrandDrawable(String cardBrand){
        if(cardBrand.equals("VISA"))
            return R.drawable.dortarix_vbv;

        if(cardBrand.equals("MASTERCARD"))
            return R.drawable.dortarix_mastercard;

        if(cardBrand.equals("MAESTRO"))
            return R.drawable.dortarix_maestro;

        if(cardBrand.equals("DINERSCLUB"))
            return R.drawable.dortarix_diners_club;

        if(cardBrand.equals("DISCOVER"))
            return R.drawable.dortarix_discover;

        if(cardBrand.equals("JCB"))
            return R.drawable.dortarix_jcb;

        if(cardBrand.equals("AMEX"))
            return R.drawable.dortarix_amex;

        return 0;
    }

    /**
     * Resolves a drawable by name at runtime. getIdentifier returns 0 when no resource of that
     * name exists in the app's package, and callers treat 0 as "no image".
     */
    private int getDrawableIdentifier(String name) {
        Context context = fragment.getFragmentContext();
        // Lowercasing lets mixed-case session values match drawable names, which Android requires
        // to be lowercase.
        int id = context.getResources().getIdentifier(name.toLowerCase(), "drawable", context.getPackageName());
        DortarixLogger.log(TAG, "Returning Image Source - " + id);
        return id;
    }

    /**
     * Stores data in the field that belongs to the event, replacing any earlier value. Event types
     * not listed fall to default and change nothing. valueOf throws IllegalArgumentException for a
     * name that is not an EventType constant and NullPointerException for null, so callers must
     * pass a valid name.
     */
    public void updateState(String eventName, String data) {
        EventType event = EventType.valueOf(eventName);
        switch (event) {
            case WAITING_FRAGMENT:
                this.waitingText = data;
                break;
            case REACHED_ACS_STATE:
                this.acsStatus = data;
                break;
            case REACHED_SEND_SMS_STATE:
                this.sendSmsStatus = data;
                break;
            case REACHED_OTP_STATE:
                this.otpStatus = data;
                break;
            case RECEIVED_OTP:
                this.receivedOtp = data;
                break;
            case REACHED_MANUAL_OTP_STATE:
                this.manualOtpStatus = data;
                break;
            default:
                break;
        }
    }
}
