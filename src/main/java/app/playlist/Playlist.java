/*
 * Value holder for one saved playlist: a numeric id, a name, a type, the connection fields url,
 * host, username and password, and a protection flag. It provides equality over all eight fields,
 * a matching hash and a printable form.
 */
package app.playlist;

import kotlin.jvm.internal.Intrinsics;
import outline.Outlines;

public final class Playlist {
   /**
    * Part of value equality; a matching id alone does not make two playlists equal.
    */
   public final long id;
   public final String name;
   public final String type;
   public final String url;
   public final String host;
   public final String username;
   public final String password;
   public final boolean isProtected;

   /**
    * No argument is null-checked. equals compares every String with Intrinsics.areEqual, and
    * hashCode gives a null url, host, username or password the value 0.
    */
   public Playlist(long id, String name, String type, String url, String host, String username, String password, boolean isProtected) {
      this.id = id;
      this.name = name;
      this.type = type;
      this.url = url;
      this.host = host;
      this.username = username;
      this.password = password;
      this.isProtected = isProtected;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof Playlist)) {
         return false;
      } else {
         Playlist playlist = (Playlist)obj;
         // Fields are compared in declaration order, starting with the primitive id, and the first
         // mismatch returns false.
         return this.id != playlist.id
            ? false
            : (!Intrinsics.areEqual(this.name, playlist.name)
               ? false
               : (!Intrinsics.areEqual(this.type, playlist.type)
                  ? false
                  : (!Intrinsics.areEqual(this.url, playlist.url)
                     ? false
                     : (!Intrinsics.areEqual(this.host, playlist.host)
                        ? false
                        : (!Intrinsics.areEqual(this.username, playlist.username)
                           ? false
                           : (!Intrinsics.areEqual(this.password, playlist.password) ? false : this.isProtected == playlist.isProtected)
                        )
                     )
                  )
               )
            );
      }
   }

   @Override
   public int hashCode() {
      long idValue = this.id;
      // The long id is folded to an int as Long.hashCode does. Example: id 5 gives 5, which times
      // 31 is 155, before name and type are folded in through Outlines.hashStep.
      int hash = Outlines.hashStep(Outlines.hashStep((int)(idValue ^ idValue >>> 32) * 31, 31, this.name), 31, this.type);
      String url = this.url;
      hash = (hash + (url == null ? 0 : url.hashCode())) * 31;
      String host = this.host;
      hash = (hash + (host == null ? 0 : host.hashCode())) * 31;
      String username = this.username;
      hash = (hash + (username == null ? 0 : username.hashCode())) * 31;
      String password = this.password;
      // isProtected adds 1231 or 1237, matching Boolean.hashCode.
      return (hash + (password != null ? password.hashCode() : 0)) * 31 + (this.isProtected ? 1231 : 1237);
   }

   @Override
   public String toString() {
      // Prints every field in declaration order, with isProtected under the label protected.
      return "Playlist(id="
         + this.id
         + ", name="
         + this.name
         + ", type="
         + this.type
         + ", url="
         + this.url
         + ", host="
         + this.host
         + ", username="
         + this.username
         + ", password="
         + this.password
         + ", protected="
         + this.isProtected
         + ")";
   }
}
