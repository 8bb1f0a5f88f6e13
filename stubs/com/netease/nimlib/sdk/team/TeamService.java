// Stand-in for the NetEase IM SDK: teams kept in memory. A created team gets a generated id and
// holds the given accounts plus the creator; UIKit's team observables are told about it.
package com.netease.nimlib.sdk.team;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamService {
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private long nextId = 100001;

    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        Object name = fields == null ? null : fields.get(TeamFieldEnum.Name);
        String creator = NIMClient.getService(AuthService.class).getAccount();
        Set<String> accounts = new LinkedHashSet<>();
        if (creator != null) accounts.add(creator);
        if (members != null) accounts.addAll(members);
        Team team = add(new Team(String.valueOf(nextId++), name == null ? "" : name.toString(), type, creator,
                new ArrayList<>(accounts)));
        return NimFuture.success(new CreateTeamResult(team));
    }

    public InvocationFuture<List<Team>> queryTeamList() {
        return NimFuture.success(new ArrayList<>(teams.values()));
    }

    public Team queryTeamBlock(String teamId) {
        return teams.get(teamId);
    }

    /** Keeps a team made here or met in a received message, and tells UIKit's observers. */
    public Team add(Team team) {
        teams.put(team.getId(), team);
        List<Team> changed = new ArrayList<>();
        changed.add(team);
        NimUIKit.getTeamChangedObservable().notifyUpdate(changed);
        return team;
    }
}
