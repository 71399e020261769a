/*
 * Defines the presenter, view and interactor roles for the service screen. The interactor delivers
 * lists of voicemails, queues, refers, conferences and channels to a subscriber and returns the
 * resulting Disposable. The presenter has a method to take each kind of list, plus
 * sortAndPublishList. The view receives the sorted groups and per-kind status updates, and it also
 * tracks subscriptions so they can be removed later.
 */
package se.valtatix.android.otg.features.service;

import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.PurchasableType;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;

public interface ServiceContract {

    /**
     * Besides a method that takes each kind of data, the presenter exposes getters for the initial
     * list of each kind.
     */
    interface Presenter {
        void initialize();
        void initCachedLists();
        void createListsSharedVoicemails(List<VoicemailDTO> sharedVoicemails);
        void createListsQueue(List<QueueDTO> queues);
        void createListsRefer(List<ReferDTO> refers);
        void createListsConference(List<ConferenceDTO> conference);
        void createListsCustomerWidgetChannels(List<ChannelDTO> channels);
        void updateBLFPeriodically();
        void sortAndPublishList();
        void handleLicenseUpgradeBanner();

        List<VoicemailDTO> getInitialVMSList();

        List<QueueDTO> getInitialQueueList();

        List<ReferDTO> getInitialReferList();

        List<ConferenceDTO> getInitialConferenceList();
        List<ChannelDTO> getInitialCustomerWidgetChannels();


    }

    interface View {
        //Below methods handle disposables created in the view part.
        //Most of the disposables from the presenter and interactor are handled via those.
        void handleSubscription(Disposable disposable);
        void removeSubscription(Disposable disposable);
        Context getViewContext();

        /**
         * Receives the groups as a list plus the items of each group, keyed by that group in the
         * map.
         */
        void publishServiceList(ArrayList<RecyclerViewGroup> groups, HashMap<RecyclerViewGroup, List<PresentableItem>> rvList);
        void publishNewVoiceMailStatus(List<VoicemailDTO> sharedVoiceMails);
        void publishNewQueueBLFStatus(List<QueueDTO> queues);
        void publishNewReferBLFStatus(List<ReferDTO> refers);
        void publishNewConferenceStatus(List<ConferenceDTO> conferences);
        void publishNewCustomerWidgetChannelsStatus(List<ChannelDTO> channels);
        void publishFlowFreeUpgradeBanner(boolean leasedByMe, PurchasableType latestPurchase);
    }

    /**
     * Each method takes a subscriber for one list type and returns a Disposable, which callers can
     * pass to the view's handleSubscription.
     */
    interface Interactor {
        Disposable getVoicemails(DisposableSubscriber<List<VoicemailDTO>> disposableSubscriber);
        Disposable getQueues(DisposableSubscriber<List<QueueDTO>> disposableSubscriber);
        Disposable getRefers(DisposableSubscriber<List<ReferDTO>> disposableSubscriber);
        Disposable getConferences(DisposableSubscriber<List<ConferenceDTO>> disposableSubscriber);
        Disposable getCustomerWidgetChannels(DisposableSubscriber<List<ChannelDTO>> disposableSubscriber);
    }
}
