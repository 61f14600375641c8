/*
 * Builds and shows one custom dialog from the commun_dialog layout for whichever action key
 * displayDialog receives. The method inflates the layout against the fragment's context, or
 * against the activity when fragment is null. It then finds the shared views: image, title,
 * description, two text inputs, two buttons and a close icon. A switch on the key fills these
 * views, hides the ones that action does not use and binds the buttons. Button clicks dismiss the
 * dialog, call back into the fragment or activity cast to the screen type that case expects, or do
 * both. The user and follower arguments are cast to User or Follow only by the cases that read
 * them.
 */
package com.daldenia.impact.ui.screens.main.impact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.daldenia.impact.R;
import com.daldenia.impact.model.Follow;
import com.daldenia.impact.model.User;
import com.daldenia.impact.ui.screens.authorization.signup.email.SignUpEmailFragment;
import com.daldenia.impact.ui.screens.main.following.FollowingFragment;
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile;
import com.daldenia.impact.ui.screens.main.myprofile.PrivateFragment;
import com.daldenia.impact.ui.screens.main.stories.MomentFragment;
import com.daldenia.impact.ui.screens.main.subscriber.SubscribersActivity;

/**
 * Keeps no state between calls except the context field, which every displayDialog call overwrites
 * before using it, so one instance can serve many dialogs.
 */
public class AlertDialogUtils {
    /**
     * Action keys for displayDialog. A String switch compares by equals, so callers may pass these
     * constants or any equal string; only the values matter, and they must stay distinct because
     * duplicate case labels do not compile.
     */
    public static  final  String adultContent ="ADULTCONTENT";
    public static  final  String blockUser ="BLOCUSER";
    public static  final  String copiedClipoard ="CLIPBOARD";
    public static  final  String signup ="Signup";
    public static  final  String logout ="LOGOUT";
    public static  final  String deleteAccount ="DELETEACCOUNT";
    public static  final  String chagePAssword ="CHANGEPASSWORD";
    public static  final  String changeEmail ="CHANGEEMAIL";
    public static  final  String editGroup="EDITGROUP";
    public static  final  String reportUser ="REPORTUSER";
    public static  final  String unsubscribe ="UNSUBSCRIBE";
    public static  final  String createGroup ="CREATGROUP";
    public static  final  String reportMoment ="REPORTMOMENT";
    public static  final  String deleteMoment ="DELETEMOMENT";
    public static  final  String newUserConnected ="NEWUSERCONNECTED";
    public static  final  String unsubscribeTo ="UNSUBSCRIBETO";
    Activity activity;
    /**
     * Used in each call for all string lookups and Glide loads; it holds the fragment's context
     * or, without a fragment, the activity's application context.
     */
    Context context  ;
    public AlertDialogUtils(){


    }
    /**
     * action must be non-null, because a switch on a null String throws NullPointerException.
     * Either fragment must be attached or activity must be non-null. An action that matches no
     * case still shows the dialog, with every view as the layout defines it and only the close
     * icon wired.
     */
    public void displayDialog (String action , Fragment fragment,Activity activity ,Object user,Object follower)
    {
        AlertDialog.Builder builder;
        View dialogView;
        // The fragment wins when both are given. It must be attached, because getContext returns
        // null otherwise and the builder and inflater then have no context.
        if (fragment  != null) {
             context = fragment.getContext();
            builder = new AlertDialog.Builder(fragment.getContext());
             // The null parent means the root's XML layout params are not applied at inflation;
             // the dialog hosts the view through setView.
             dialogView = LayoutInflater.from(context).inflate(R.layout.commun_dialog,null,false);
        }else {
             // Resources and Glide use the application context here. The builder and inflater get
             // the activity itself, because a dialog window needs an activity token and theme and
             // cannot be shown from the application context.
             context = activity.getApplicationContext();
            builder = new AlertDialog.Builder(activity);
             dialogView = LayoutInflater.from(activity).inflate(R.layout.commun_dialog,null,false);
        }


        builder.setView(dialogView);
        // Created before the switch fills anything in. This is still fine because the views belong
        // to dialogView, which the dialog shows in whatever state it has when show runs.
        final Dialog EnvoyerDialog = builder.create();
        // Replaces the default dialog window background, so only the layout's own shape and
        // colours are drawn around the content.
        EnvoyerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleDialog = dialogView.findViewById(R.id.titleDialog);
        ImageView image = dialogView.findViewById(R.id.imageTop);
        ImageView dialog_cancel_button = dialogView.findViewById(R.id.dialog_cancel_button);
        // Bound once for every action. It only closes the dialog, and newUserConnected is the only
        // case that hides it.
        dialog_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EnvoyerDialog.dismiss();
            }
        });
        TextView descriptionDialog = dialogView.findViewById(R.id.descriptionDialog);
        TextInputEditText dialog_inputEdittext1 = dialogView.findViewById(R.id.dialog_inputEdittext1);
        TextInputEditText dialog_inputEdittext2 = dialogView.findViewById(R.id.dialog_inputEdittext2);
        Button dialog_buttonWithBackGrad = dialogView.findViewById(R.id.dialog_buttonWithBackGrad);
        Button dialog_buttonWithBackWhite = dialogView.findViewById(R.id.dialog_buttonWithBackWhite);

        // Each case sets the image, title and description, and sets both inputs and the white
        // button visible or gone itself. A fresh view is inflated per call, so nothing set by an
        // earlier dialog carries over.
        switch (action){
            case signup:
                image.setImageResource(R.drawable.signup);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleAlertSignup));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionSignup));
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.btnaccept));
                // fragment must be a SignUpEmailFragment. The cast runs only at click time, so a
                // wrong caller fails on the click, not when the dialog opens. The dialog closes
                // before signUp runs.
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnvoyerDialog.dismiss();
                        ((SignUpEmailFragment)fragment).signUp();
                    }
                });
                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackWhite.setVisibility(View.GONE);

                break ;

            case changeEmail:
                image.setImageResource(R.drawable.messagexd);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleChangeEmail));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionChangeEmail));
                dialog_inputEdittext1.setVisibility(View.VISIBLE);
                dialog_inputEdittext1.setHint(context.getResources().getString(R.string.valueHint1ChangeEmail));
                dialog_inputEdittext2.setVisibility(View.VISIBLE);
                dialog_inputEdittext2.setHint(context.getResources().getString(R.string.valueHint2ChangeEmail));
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonChangePasswordback));
                // The dialog is left open here. saveNewEmail receives the dialog and both input
                // views, so reading the two fields and closing the dialog are up to it.
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((PrivateFragment) fragment).saveNewEmail(EnvoyerDialog, dialog_inputEdittext1, dialog_inputEdittext2);
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;
            case reportUser:
                image.setImageResource(R.drawable.report_user);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleReportUser));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionReportUser));
                dialog_inputEdittext1.setVisibility(View.VISIBLE);
                dialog_inputEdittext1.setHint(context.getResources().getString(R.string.valueHint1ReportUser));
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonReportUserback));
                // The activity argument must be a HomeProfile even if a fragment was passed,
                // because only activity is cast. The text is read at click time, so an untouched
                // field sends an empty string.
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnvoyerDialog.dismiss();
                        ((HomeProfile)activity).reportUser(dialog_inputEdittext1.getText().toString());
                        EnvoyerDialog.dismiss();
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;


            case blockUser:
                image.setImageResource(R.drawable.blocuser);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleBlocUser));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionBlocUser));
                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonBlocUserback));
                // Unlike most cases, blockUser runs before the dialog is dismissed. The activity
                // argument must be a HomeProfile.
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        ((HomeProfile)activity).blockUser();
                        EnvoyerDialog.dismiss();

                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;

            case copiedClipoard:
                dialog_cancel_button.setVisibility(View.VISIBLE);
                // user must be a User; the cast and getUsername run while the dialog is being
                // built, so a null user fails before the dialog is shown.
                User userClipoard =(User) user;
                image.setImageResource(R.drawable.copieclipboard);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleCopiedClipboard));
                descriptionDialog.setVisibility(View.VISIBLE);
                // Every occurrence of the literal token in the resource text is swapped for the
                // username. If the resource does not contain the token, the text is shown
                // unchanged.
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionCopiedClipboard).replace("xololotte",userClipoard.getUsername()));
                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getString(R.string.valueButtonCpiedClipboardback));
                // This button only closes the dialog; nothing is copied in this method.
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        EnvoyerDialog.dismiss();
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;



            case logout:
                image.setImageResource(R.drawable.logout);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleLogout));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionLogout));
                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonLogoutback));
                // fragment must be a PrivateFragment. The dialog is dismissed first, then logout
                // is called.
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnvoyerDialog.dismiss();
                        ((PrivateFragment)fragment).logout();
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;
            case unsubscribe:
                // follower must be a Follow. It is cast here for display and cast again in the
                // click handler.
                Follow  follow =(Follow) follower;

                // Glide loads asynchronously with a circle crop, so the image fills in after the
                // dialog may already be visible. In the activity path, Glide.with gets the
                // application context, so the request follows the application lifecycle rather
                // than the screen's.
                Glide.with(context).load(follow.getAvatarThumbnail()).apply(RequestOptions.circleCropTransform()).into(image);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleUnsubscribe));
                descriptionDialog.setVisibility(View.VISIBLE);
                // Every "@x" in the resource text is replaced with the follow's name.
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionUnsubscribe).replace("@x",follow.getName()));
                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonUnsubscribeback));
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SubscribersActivity)activity).forceUnfollowUser((Follow) follower,((User) user).getUid());
                        EnvoyerDialog.dismiss();
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;

            case unsubscribeTo:
                // Uses the full avatar rather than a thumbnail. The description is built from no
                // resource: for a username x it reads "x ?", and the title resource carries the
                // question.
                User userTo  = (User) user;
                Glide.with(context).load(((User) user).getAvatar()).apply(RequestOptions.circleCropTransform()).into(image);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleUnsubscribeTo));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(userTo.getUsername()+ " ?");
                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonUnsubscribeToback));
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnvoyerDialog.dismiss();
                        ((FollowingFragment)fragment).removeFollowing(((User) user).getUid());
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;

            case deleteAccount:
                image.setImageResource(R.drawable.delete_account);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleDeleteAccount));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionDeleteAccount));
                dialog_inputEdittext1.setVisibility(View.VISIBLE);
                dialog_inputEdittext1.setHint(context.getResources().getString(R.string.valueHint1DeleteAccount));
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonDeleteAccountback));
                // In this case the gradient button only closes the dialog; the white button below
                // performs the deletion.
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnvoyerDialog.dismiss();
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.VISIBLE);
                dialog_buttonWithBackWhite.setText(context.getResources().getString(R.string.valueButtonDeleteAccountWhite));
                dialog_buttonWithBackWhite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing does not clear the input view, so the text read on the next
                        // line is still what was typed. An empty field passes an empty string to
                        // deleteAccount.
                        EnvoyerDialog.dismiss();

                        ((PrivateFragment)fragment).deleteAccount(dialog_inputEdittext1.getText().toString());
                    }
                });
                break ;

            case adultContent:
                image.setImageResource(R.drawable.adultcontent);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleAdultContent));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionAdultContent));
                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonAdultContentback));
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnvoyerDialog.dismiss();
                        ((HomeProfile)activity). abonner();
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;

            case chagePAssword:
                image.setImageResource(R.drawable.change_password);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleChangePassword));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionChangePassword));
                dialog_inputEdittext1.setVisibility(View.VISIBLE);
                dialog_inputEdittext1.setHint(context.getResources().getString(R.string.valueHint1ChangePassword));
                // Masks the typed characters. The input type is set only in this case; other
                // actions get the layout's default because each call inflates new views.
                dialog_inputEdittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                dialog_inputEdittext2.setVisibility(View.VISIBLE);
                dialog_inputEdittext2.setHint(context.getResources().getString(R.string.valueHint2ChangePassword));
                dialog_inputEdittext2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonChangePasswordback));
                // Both input views are handed over, not their text, so the fragment reads both
                // fields itself. The dialog stays up so its input errors can be seen;
                // saveNewPassword dismisses it once the password is checked.
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((PrivateFragment)fragment).saveNewPassword(EnvoyerDialog,dialog_inputEdittext1,dialog_inputEdittext2);
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.VISIBLE);
                dialog_buttonWithBackWhite.setText(context.getResources().getString(R.string.valueButtonChangePasswordWhite));
                // resetEmail is called without dismissing, so the dialog stays open after this
                // button is pressed.
                dialog_buttonWithBackWhite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    ((PrivateFragment) fragment).resetEmail();
                    }
                });
                break ;
            case reportMoment:
                image.setImageResource(R.drawable.report_user);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.titleReportMoment));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionReportMoment));
                dialog_inputEdittext1.setVisibility(View.VISIBLE);
                dialog_inputEdittext1.setHint(context.getResources().getString(R.string.valueHint1ReportMoment));
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.valueButtonReportMomentback));
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MomentFragment) fragment).reportMoment((dialog_inputEdittext1.getText().toString()),EnvoyerDialog);
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;
            case deleteMoment:
                image.setImageResource(R.drawable.delete_account);
                titleDialog.setVisibility(View.VISIBLE);
                // The same deleteMoment string serves as both the title and the gradient button's
                // label.
                titleDialog.setText(context.getResources().getString(R.string.deleteMoment));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.wantDeleteThisMoment));


                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.deleteMoment));
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MomentFragment) fragment).deleteMoment(EnvoyerDialog);
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);

                break ;
            case newUserConnected:
                image.setImageResource(R.drawable.logout);
                // Hides the close icon, so the OK button is the only control on screen that closes
                // the dialog. The back press still cancels it, since the builder keeps its default
                // cancelable setting.
                dialog_cancel_button.setVisibility(View.GONE);
                titleDialog.setVisibility(View.VISIBLE);
                titleDialog.setText(context.getResources().getString(R.string.oops));
                descriptionDialog.setVisibility(View.VISIBLE);
                descriptionDialog.setText(context.getResources().getString(R.string.descriptionNewUserConnected));
                dialog_inputEdittext1.setVisibility(View.GONE);
                dialog_inputEdittext2.setVisibility(View.GONE);
                dialog_buttonWithBackGrad.setVisibility(View.VISIBLE);
                dialog_buttonWithBackGrad.setText(context.getResources().getString(R.string.ok));
                dialog_buttonWithBackGrad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnvoyerDialog.dismiss();
                    }
                });
                dialog_buttonWithBackWhite.setVisibility(View.GONE);
                break ;

        }
        // Reached for every action, including unmatched keys, so exactly one dialog is shown per
        // call.
        EnvoyerDialog.show();
    }

}
