package com.bravano.vvportal.microlib.event;

/**
 * EventBus event posted when a micro-library item is added to or removed from a member's
 * favourites.
 */
public class FavoriteChangedEvent {
    public final int libraryId;
    public final int itemId;
    public final int memberId;
    /**
     * True when the item was added to the member's favourites, false when it was removed.
     */
    public final boolean added;

    public FavoriteChangedEvent(int libraryId, int itemId, int memberId, boolean added) {
        this.libraryId = libraryId;
        this.itemId = itemId;
        this.memberId = memberId;
        this.added = added;
    }
}
