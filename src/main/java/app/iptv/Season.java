/*
 * Immutable value pairing a season label with its list of episodes. equals and hashCode both use
 * the label and the list, so two seasons whose labels and episode lists are equal behave as the
 * same key in maps and sets.
 */
package app.iptv;

import java.util.List;
import java.util.Objects;

public final class Season {
    public final String number;
    public final List episodes;

    public Season(String number, List episodes) {
        this.number = number;
        this.episodes = episodes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Season)) {
            return false;
        }
        Season other = (Season) o;
        if (!Objects.equals(number, other.number)) {
            return false;
        }
        if (!Objects.equals(episodes, other.episodes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = number.hashCode() * 31;
        return episodes.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Season(number=" + number + ", episodes=" + episodes + ")";
    }
}
