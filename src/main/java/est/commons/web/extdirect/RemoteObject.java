/*
 * Holds the remote name under which an object is exposed, set by the constructor or the setter.
 */
package est.commons.web.extdirect;

class RemoteObject {

    private String remoteName;

    RemoteObject() {
    }

    RemoteObject(String remoteName) {
        this.remoteName = remoteName;
    }

    String getRemoteName() {
        return remoteName;
    }

    void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

}
