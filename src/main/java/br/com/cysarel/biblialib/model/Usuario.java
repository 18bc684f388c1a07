/*
 * Represents an app user profile. It can be filled from a Firebase Auth user and saved under the
 * user node of the Realtime Database, keyed by its objectId. A successful save records the id in
 * local settings through AppSettings. The profile also moves between components as a Parcelable,
 * and both constructors start the status at ATIVO.
 */
package br.com.cysarel.biblialib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

public class Usuario implements Parcelable {

    public enum Status {
        ATIVO,
        DELETED;
    }

    private DatabaseReference database;

    private String objectId;
    private String displayName;
    private String email;
    private String telefone;
    private String providerId;
    private String fotoUrl;

    /**
     * Last access time in epoch milliseconds, as set by fromFirebaseUser.
     */
    private Long ultimoAcesso;

    private Status status;

    private String passoword;

    public Usuario() {
        status = Status.ATIVO;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Status is not part of the parcel,
     * so every copy read back starts as ATIVO whatever the sender held.
     */
    protected Usuario(Parcel in) {
        status = Status.ATIVO;
        objectId = in.readString();
        displayName = in.readString();
        email = in.readString();
        telefone = in.readString();
        providerId = in.readString();
        fotoUrl = in.readString();
        ultimoAcesso = in.readByte() == 0 ? null : in.readLong();
        passoword = in.readString();
    }

    public static final Creator<Usuario> CREATOR = new Creator<Usuario>() {
        @Override
        public Usuario createFromParcel(Parcel in) {
            return new Usuario(in);
        }

        @Override
        public Usuario[] newArray(int size) {
            return new Usuario[size];
        }
    };

    /**
     * Writes this whole object to user/<objectId>, so objectId must be set first because it
     * becomes the child key. The callback runs later, when the write completes. Only a successful
     * write stores the id through AppSettings; a failure is logged with the task's exception.
     */
    public void createUserOnFirebase(final Context context) {
        FirebaseHelper.getDatabase().child("user").child(getObjectId()).setValue(Usuario.this).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AppSettings.putUserId(context, objectId);
                } else {
                    Log.e(getClass().getSimpleName(), task.getException().getMessage(), task.getException());
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies the auth user's name, email, photo URL, uid, phone and provider. It stamps
     * ultimoAcesso with the current time in milliseconds, sets status ATIVO and returns this for
     * chaining. A missing photo becomes an empty string rather than null.
     */
    public Usuario fromFirebaseUser(FirebaseUser user) {
        setDisplayName(user.getDisplayName());
        setEmail(user.getEmail());
        fotoUrl = user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString();
        setObjectId(user.getUid());
        telefone = user.getPhoneNumber();
        setUltimoAcesso(System.currentTimeMillis());
        setProviderId(user.getProviderId());
        setStatus(Status.ATIVO);
        try {
            // When the auth user gave no display name, falls back to the part of the email before
            // the first @; an email of the form name@domain gives name. An email without @ leaves
            // the name as it was.
            if (this.displayName == null || this.displayName.isEmpty()) {
                if (email != null && !email.isEmpty() && email.contains("@")) {
                    displayName = email.substring(0, email.indexOf("@"));
                }
            }
        } catch (Exception e) {

        }
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getFotoUrl() {
        return fotoUrl;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getPassoword() {
        return passoword;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getTelefone() {
        return telefone;
    }

    public Long getUltimoAcesso() {
        return ultimoAcesso;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPassoword(String passoword) {
        this.passoword = passoword;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setUltimoAcesso(Long ultimoAcesso) {
        this.ultimoAcesso = ultimoAcesso;
    }

    @Override
    public String toString() {
        return "Usuario{" +
                "database=" + database +
                ", objectId='" + objectId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", email='" + email + '\'' +
                ", telefone='" + telefone + '\'' +
                ", providerId='" + providerId + '\'' +
                ", fotoUrl='" + fotoUrl + '\'' +
                ", ultimoAcesso=" + ultimoAcesso +
                ", passoword='" + passoword + '\'' +
                '}';
    }

    /**
     * Writes in the order the Parcel constructor reads. ultimoAcesso is preceded by byte 1 when
     * present, or written as a lone byte 0 when null. Status is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(objectId);
        dest.writeString(displayName);
        dest.writeString(email);
        dest.writeString(telefone);
        dest.writeString(providerId);
        dest.writeString(fotoUrl);
        if (ultimoAcesso == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(ultimoAcesso);
        }
        dest.writeString(passoword);
    }
}
