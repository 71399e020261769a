/*
 * Shows a star row that lets the user add or remove a contact or extension as a favourite. setUp
 * and update resolve the element through the cache, read its favourite flag, decide visibility and
 * paint the star. A tap flips the star at once and sends the add or remove request on an IO
 * thread, observing the result on the main thread and reverting the star on failure. Each
 * request's Disposable is handed to the contract view, and taps are ignored while a request is
 * pending. Edit mode hides the row.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.contact.ContactCardContract;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.FavoriteDTO;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ContactcardFavourite extends RelativeLayout implements SectionInterface {
    private final Logger LOG = LoggerFactory.getLogger(ContactcardFavourite.class);

    @BindView(R.id.rootview)
    RelativeLayout rootView;
    @BindView(R.id.favorite_selection)
    RelativeLayout favoriteRow;
    @BindView(R.id.icon_favourite)
    ImageView iconStar;
    private Unbinder unbinder;
    /**
     * Local star state; flipped before the server answers and flipped back on error.
     */
    private boolean isFav = false;
    private IdentifiableEntity mElement;
    /**
     * Cleared by setFav before a request and set back by both its success and error callbacks.
     */
    boolean favoriteIsClickable = true;
    ContactCardContract.View mView;
    public boolean isInitiated = false;
    Disposable addFavoriteSubscription;
    Disposable removeFavoriteSubscription;

    public ContactcardFavourite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.contactcard_favourite, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        unbinder = ButterKnife.bind(this);
        // The row starts hidden until display() decides otherwise.
        rootView.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bindings are released on detach and bound again when the view is reattached.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds again only when a detach has released the bindings, because onFinishInflate
        // already bound them.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    public void setUp(Object element, ContactCardContract.View listener) {
        isInitiated = true;
        this.mView = listener;
        // The cache's reference replaces the passed object and is cast to IdentifiableEntity, so
        // the object must resolve to one.
        mElement = (IdentifiableEntity) ContactHelper.getElementReferenceFromCache(element);
        isFav = ContactHelper.isFavorite(mElement);
        display();
        setFavIcon();
    }

    @Override
    public void update(Object o) {
        mElement = (IdentifiableEntity) ContactHelper.getElementReferenceFromCache(o);
        isFav = ContactHelper.isFavorite(mElement);
        display();
        setFavIcon();
    }

    @Override
    public void changeEditState(boolean isInEditMode) {
        //No editmode in favorites
        if (isInEditMode) {
            rootView.setVisibility(GONE);
        } else {
            // Leaving edit mode repeats display()'s visibility rule without attaching the click
            // listener again.
            if (canBeFavourited() && !(mElement instanceof ExtensionDTO
                    && Utils.extensionIsMine((ExtensionDTO) mElement))) {
                rootView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Contacts qualify only when ContactHelper reports them as shared or personal; any other
     * element, including null, returns true.
     */
    private boolean canBeFavourited() {
        if (mElement instanceof ContactDTO) {
            if (ContactHelper.isSharedOrPersonal((ContactDTO) mElement)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private void setFav(boolean fav) {
        isFav = fav;
        setFavIcon();

        //Prevent user from sending multiple star pushes to avoid strange behaviors
        favoriteIsClickable = false;

        // The previous add subscription is removed from the view before a new one replaces it, so
        // the view tracks only one add request at a time.
        if (fav) {
            if (mView != null) {
                mView.removeSubscription(addFavoriteSubscription);
                addFavoriteSubscription = ValtatixApplication.getAPIClient().addFavorite(mElement)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(favoriteDTO -> {
                            favoriteIsClickable = true; //After success enable clickable again

                        }, throwable -> {
                            //Revert the star state when fail
                            favoriteIsClickable = true; //After failure enable clickable again
                            // Flipping isFav undoes the optimistic change. Taps were blocked while
                            // the request ran, so the flip returns the star to its state before
                            // the tap.
                            isFav = !isFav;
                            setFavIcon();
                            LOG.error("### "+ throwable.getMessage());

                            SubscriberErrorHandler.handleThrowable(getContext(), LOG, throwable);
                        });
                mView.handleSubscription(addFavoriteSubscription);
            }

        } else {
            // remove favorite
            FavoriteDTO dto = ContactHelper.getFavoriteFromEntityKey(mElement.getKey());

            if (mView != null) {
                mView.removeSubscription(removeFavoriteSubscription);
                removeFavoriteSubscription = ValtatixApplication.getAPIClient().removeFavorite(dto)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<Boolean>() {
                            @Override
                            public void onSuccess(Boolean success) {
                                favoriteIsClickable = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                favoriteIsClickable = true;

                                //Revert the star state when fail
                                isFav = !isFav;
                                setFavIcon();

                                SubscriberErrorHandler.handleThrowable(getContext(), LOG, e);
                            }
                        });
                mView.handleSubscription(removeFavoriteSubscription);
            }
        }
    }

    private void setFavIcon() {
        if (isFav) {
            ImageHelperUtils.setImageDrawableWithColor(iconStar, R.drawable.ic_star_black_24dp, R.color.app_yellow);
        } else {
            ImageHelperUtils.setImageDrawableWithColor(iconStar, R.drawable.ic_star_border_black_24dp, R.color.app_light_grey);
        }
    }

    /**
     * The user's own extension is hidden. Other extensions and contacts become visible with a tap
     * handler that toggles only while no request is pending. An element of any other type passes
     * canBeFavourited but leaves visibility and listener unchanged.
     */
    private void display() {
        if (!canBeFavourited()) {
            rootView.setVisibility(GONE);
            return;
        }

        if (mElement instanceof ExtensionDTO) {
            if (!Utils.extensionIsMine((ExtensionDTO) mElement)) {
                rootView.setVisibility(VISIBLE);
                favoriteRow.setOnClickListener(view -> {
                    if(favoriteIsClickable) {
                        setFav(!isFav);
                    }
                });
            } else {
                rootView.setVisibility(GONE);
            }
        } else if (mElement instanceof ContactDTO) {
            rootView.setVisibility(VISIBLE);
            favoriteRow.setOnClickListener(view -> {
                if(favoriteIsClickable) {
                    setFav(!isFav);
                }
            });
        }
    }
}
