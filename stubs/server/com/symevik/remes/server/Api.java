// Part of the stub server (stand-in for the app's backend): registers every area's handlers.
package com.symevik.remes.server;

class Api {
    static void registerAll(StubServer s) {
        SystemApi.register(s);
        AccountApi.register(s);
        MineApi.register(s);
        GalaxyApi.register(s);
        GardenApi.register(s);
        StoryApi.register(s);
        RelationApi.register(s);
        SearchApi.register(s);
        FriendApi.register(s);
        GroupApi.register(s);
        TaskApi.register(s);
        HelpApi.register(s);
        DiaryApi.register(s);
    }
}
