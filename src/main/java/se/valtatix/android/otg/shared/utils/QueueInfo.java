/*
 * Mutable holder for one queue's state as seen by the current user. It holds member counts, an
 * open flag, the user's own membership record, and the queue key and record. Its only logic is the
 * null-safe logged-in check.
 */
package se.valtatix.android.otg.shared.utils;

import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;

public class QueueInfo {
	private int mNumberOfLoggedInUsers;
	private int mNumberOfMembers;
	/**
	 * A queue counts as open until set otherwise.
	 */
	private boolean mQueueIsOpen = true;
	private QueueMemberDTO myQueueMemberDTO = null; 
	private QueueEntityKey mQueueEntityKey = null;
	private QueueDTO mQueue = null;

	public QueueInfo() {
		
	}
	
	public int getNumberOfLoggedInUsers() {
		return mNumberOfLoggedInUsers;
	}

	public void setNumberOfLoggedInUsers(int numberOfLoggedInUsers) {
		this.mNumberOfLoggedInUsers = numberOfLoggedInUsers;
	}

	public int getNumberOfMembers() {
		return mNumberOfMembers;
	}

	public void setNumberOfMembers(int numberOfMembers) {
		this.mNumberOfMembers = numberOfMembers;
	}
	
	public boolean getUserIsLoggedIn() {
		// Gives false when no membership is set or its logged-in flag is null, which avoids
		// unboxing a null Boolean.
		return myQueueMemberDTO != null && myQueueMemberDTO.getLoggedIn() != null && myQueueMemberDTO.getLoggedIn();			
	}

	public void setMyQueueMember(QueueMemberDTO queueMember) {
		this.myQueueMemberDTO = queueMember;
	}
	
	public QueueMemberDTO getMyQueueMember() {
		return myQueueMemberDTO;
	}

	public boolean isQueueOpen() {
		return mQueueIsOpen;
	}

	public void setQueueOpen(boolean queueIsOpen) {
		this.mQueueIsOpen = queueIsOpen;
	}

	public void setQueueKey(QueueEntityKey queueEntityKey) {
		this.mQueueEntityKey = queueEntityKey;
	}
	
	public QueueEntityKey getQueueKey() {
		return mQueueEntityKey;
	}

	public void setQueue(QueueDTO queue) {
		this.mQueue = queue;
	}
	
	public QueueDTO getQueue() {
		return mQueue;
	}

}
