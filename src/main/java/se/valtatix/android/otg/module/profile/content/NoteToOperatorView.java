/*
 * Shows an editable operator note for an element's active profile and saves the user's edits
 * through the API. setup stores the element and clears the field, and updateOperatornote fills it
 * from the profile data unless the user is typing. setupExtensionText hides the note for queue and
 * refer elements. Otherwise it adds a text watcher that feeds a subject, whose debounced stream
 * saves the profile off the main thread and switches the progress and check icons on the main
 * thread. Attaching binds the views, and detaching disposes the stream and unbinds them.
 */
package se.valtatix.android.otg.module.profile.content;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.profile.edit.ProfileHelper;
import se.valtatix.android.otg.shared.view.ValtatixEditText;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class NoteToOperatorView extends RelativeLayout {
    private final Logger LOG = LoggerFactory.getLogger(NoteToOperatorView.class);

    private Unbinder unbinder;

    /**
     * True from the first user keystroke until a save result or error arrives. While it is set,
     * updateOperatornote leaves the field alone so it does not overwrite typing.
     */
    private boolean writing = false;

    @BindView(R.id.note_container)
    LinearLayout rootView;

    @BindView(R.id.message_to_operator)
    ValtatixEditText mMessageToOperatorEditText;

    @BindView(R.id.message_progress)
    public ProgressBar messageProgress;

    @BindView(R.id.message_ok)
    ImageView messageOk;

    /**
     * Any object, handed to ProfileHelper to find profiles; it is only saved when it is an
     * IdentifiableEntity, whose key addresses the API call.
     */
    private Object mElement;
    /**
     * Written by the text watcher and read by the debounced save stream; a new subject is made
     * each time the stream is rebuilt.
     */
    private PublishSubject<String> mChangedOperatorNoteSubject;
    /**
     * addTextChangedListener stacks listeners, so this keeps it to one. The flag is never reset,
     * and the watcher reads the subject field on each change, so after a rebuild it feeds the new
     * subject.
     */
    private boolean hasAddedTextWatcherListener;
    /**
     * Set only while setup clears the text, so onTextChanged can tell that reset apart from user
     * input.
     */
    private boolean settingUp;
    private Disposable mTextWatchSubscription;

    public NoteToOperatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.note_to_operator, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding right after inflation makes the fields usable before any setup call.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds again when reattached after a detach released the bound views.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops pending debounced saves so they cannot touch views after unbind nulls them. The
        // subscription is cleared so the next setupExtensionText builds a new one.
        if (mTextWatchSubscription != null && !mTextWatchSubscription.isDisposed()) {
            mTextWatchSubscription.dispose();
        }
        mTextWatchSubscription = null;

        // Calling unbind twice throws, so the unbinder is cleared once used.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public void setup(Object element) {
        mElement = element;
        settingUp = true;
        // Clearing with settingUp set keeps the watcher from marking writing or sending an empty
        // note.
        mMessageToOperatorEditText.setText("");
        settingUp = false;
    }

    /**
     * Reads the note of ProfileHelper's active profile, using an empty string when that note is
     * null or empty. With no active profile, it takes the first listed profile whose getActive is
     * true, and uses its note only if both description and note are non-null. Example: for [A
     * inactive, B active with description "Lunch" and note "Back 13"] the field shows "Back 13".
     * If B's description is null, it shows "".
     */
    public void updateOperatornote() {
        if (!writing) {
            ProfileDTO activeProfile = ProfileHelper.getActiveProfile(mElement);
            List<ProfileDTO> profileDTOList = ProfileHelper.getProfiles(mElement);
            String operatorNote = "";
            if (activeProfile != null) {
                if (activeProfile.getOperatorNote() != null && !activeProfile.getOperatorNote().isEmpty()) {
                    operatorNote = activeProfile.getOperatorNote();
                }
            } else {
                if (profileDTOList != null && profileDTOList.size() > 0) {
                    String description = null;
                    String operatorNoteTemp = null;
                    for (ProfileDTO pro : profileDTOList) {
                        if (pro.getActive()) {
                            description = pro.getDescription();
                            operatorNoteTemp = pro.getOperatorNote();
                            break;
                        }
                    }

                    if (description != null && operatorNoteTemp != null) {
                        operatorNote = operatorNoteTemp;
                    }
                }
            }

            // The edit text check skips the update once a detach has cleared the bound views.
            if (mMessageToOperatorEditText != null && operatorNote != null) {
                mMessageToOperatorEditText.setText(operatorNote);
                writing = false;
            }
        }
    }

    public void setupExtensionText(Object element) {
        // Java reads this as (non-null and QueueDTO) or ReferDTO; either type hides the whole note
        // container.
        if (element != null && (element instanceof QueueDTO) || element instanceof ReferDTO) {
            rootView.setVisibility(GONE);
        } else {
            mMessageToOperatorEditText.setVisibility(VISIBLE);

            // The save pipeline is built once, and again after a detach disposed it; later calls
            // reuse it and only feed new text through the subject.
            if (mTextWatchSubscription == null) {
                mChangedOperatorNoteSubject = PublishSubject.create();
                // Debounce sends only the last text after a one-second pause. Typing "a", "ab",
                // "abc" within a second saves "abc" once.
                mTextWatchSubscription = mChangedOperatorNoteSubject
                        .debounce(1000, TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<String, Observable<ProfileDTO>>() {
                            @NonNull
                            @Override
                            public Observable<ProfileDTO> apply(@io.reactivex.annotations.NonNull String note) throws Exception {
                                LOG.debug( "YAY! Setting new profile operator note...");
                                // The active profile is looked up at save time and its note is set
                                // in place before it is sent to setProfile.
                                ProfileDTO profileDTO = ProfileHelper.getActiveProfile(mElement);
                                profileDTO.setOperatorNote(note);

                                if ((mElement instanceof IdentifiableEntity)) {
                                    return ValtatixApplication.getAPIClient().setProfile(((IdentifiableEntity) mElement).getKey(), profileDTO).toObservable();
                                } else {
                                    // For an element without a key nothing is emitted, so doOnNext
                                    // does not run for that edit.
                                    return Observable.empty();
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<ProfileDTO>() {
                            @Override
                            public void accept(ProfileDTO profileDTO) throws Exception {
                                if (profileDTO == null) {
                                    LOG.debug("YAY! Was not updated");
                                    messageProgress.setVisibility(GONE);
                                    messageOk.setVisibility(GONE);
                                } else {
                                    LOG.debug( "YAY! updated");
                                    messageProgress.setVisibility(GONE);
                                    messageOk.setVisibility(VISIBLE);
                                }
                                writing = false;
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                LOG.debug( " " + throwable.getMessage());
                                throwable.printStackTrace();
                                // These views may already be unbound when a failure arrives, so
                                // they are touched only while both are still set.
                                if (messageProgress != null && messageOk != null) {
                                    messageProgress.setVisibility(GONE);
                                    messageOk.setVisibility(GONE);
                                    writing = false;
                                }
                            }
                        })
                        .retry()
                        .subscribe();
            }

            if (!hasAddedTextWatcherListener) {
                mMessageToOperatorEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Ignores only the reset done by setup.
                        if (settingUp) {
                            return;
                        }
                        // Set before the other early returns so a refresh cannot replace text during
                        // typing, even when nothing is sent.
                        writing = true;
                        ProfileDTO profileDTO = ProfileHelper.getActiveProfile(mElement);
                        if (profileDTO == null) {
                            return;
                        }

                        // An empty field with no stored note is not a change.
                        if (s.toString().isEmpty() && profileDTO.getOperatorNote() == null) {
                            return;
                        }

                        // Sends only when the text differs from the stored note ignoring case.
                        // With a stored "Back soon", typing "back soon" sends nothing.
                        if (!s.toString().equalsIgnoreCase(profileDTO.getOperatorNote())) {
                            mChangedOperatorNoteSubject.onNext(s.toString());
                            messageOk.setVisibility(GONE);
                            messageProgress.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                hasAddedTextWatcherListener = true;
            }
        }
    }
}
