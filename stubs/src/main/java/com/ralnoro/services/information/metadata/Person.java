/*
 * Stand-in for the vendor platform: the person of a user of the metadata settings, with the identity groups the
 * user is a member of.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.information.Repository;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.standin.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Person implements PersonInterface, IdentityInterface {
    private final String userId;

    public Person(String userId) {
        this.userId = userId;
    }

    public List getIdentityGroups() {
        List<IdentityGroupInterface> groups = new ArrayList<IdentityGroupInterface>();
        for (String group : Metadata.groupsOf(userId)) {
            groups.add(new IdentityGroup(group));
        }
        return groups;
    }

    public RepositoryInterface getRepository() {
        return new Repository(Metadata.list("repositories").get(0));
    }
}
