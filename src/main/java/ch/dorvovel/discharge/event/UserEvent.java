/*
 * Holds a User checked non-null at construction; no getter exposes it here.
 */
package ch.dorvovel.discharge.event;

import ch.dorvovel.discharge.model.User;

public final class UserEvent {
    @SuppressWarnings("unused")
    private final User user;

    public UserEvent(User user) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(user, "user");
        this.user = user;
    }
}
