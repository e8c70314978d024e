// Stand-in for the Zendesk Support SDK's comment author (zendesk.support.User): an end user or an agent.
package zendesk.support;

/**
 * An immutable holder whose constructor is package-private.
 */
public class User {
    private final Long id;
    private final String name;
    private final Attachment photo;
    private final boolean agent;

    User(Long id, String name, Attachment photo, boolean agent) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.agent = agent;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Attachment getPhoto() {
        return photo;
    }

    public boolean isAgent() {
        return agent;
    }
}
