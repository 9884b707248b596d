/*
 * Searches the sticker and logo template catalogs held by ConfigManager. Sticker searches walk
 * every group and test each sticker's keyword tags, scenes or styles, collecting matches in
 * TreeSets, so results follow Sticker's natural ordering and entries that compare equal are kept
 * once. Where results are split, stickers from unlocked groups come before those from locked
 * groups. Two of the sticker searches also write a relevance score onto each matched Sticker
 * object, and later searches overwrite it. Template search reuses the keyword sticker search and
 * keeps templates that use any matched sticker.
 */
package com.velnoza.logomaker.util;

import android.text.TextUtils;
import android.util.Log;

import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.StickerGroup;
import com.velnoza.logomaker.bean.TemplateGroup;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SearchUtil {

    /**
     * keyword must be non-null. It is lowercased for the tag map lookup, which is an exact list
     * match, while scenes and styles are compared ignoring case.
     */
    public static List<Sticker> findStickersByKeyword(String keyword) {
        List<Sticker> results = new ArrayList<Sticker>();
        Set<Sticker> lockResults = new TreeSet<>();
        Set<Sticker> hotResults= new TreeSet<>();
        List<StickerGroup> stickerGroups = ConfigManager.getInstance().getStickerGroups();
        for (StickerGroup group : stickerGroups) {
            if (group == null || group.stickers == null) {
                continue;
            }
            for (Sticker sticker : group.stickers) {

                // This only logs stickers whose name contains the given marker; it does not affect
                // results.
                if (sticker.name.contains("colorline24"))
                {
                    Log.e("SearchUtil","getStickerByStyleOrScenario: "+sticker.name);
                }

                //match tag; skips the remaining checks for this sticker
                List<String> tags = ConfigManager.getInstance().stickerTagMap.get(sticker.name);
                if (tags != null && tags.contains(keyword.toLowerCase())) {
                    if (group.isUnlock())
                    {
                        hotResults.add(sticker);
                        // This continue moves on to the next sticker in the group, so every
                        // tag match in the group is collected.
                        continue;
                    }
                    else
                    {
                        lockResults.add(sticker);
                        continue;
                    }
                }

                //match scene tag
                if(sticker.scenes!=null&&sticker.scenes.size()>0)
                {
                    for (String tag: sticker.scenes)
                    {
                        if (tag.equalsIgnoreCase(keyword))
                        {
                            if (group.isUnlock())
                                hotResults.add(sticker);
                            else
                                lockResults.add(sticker);
                            break;
                        }
                    }
                }

                if(sticker.styles!=null&&sticker.styles.size()>0)
                {
                    for (String tag: sticker.styles)
                    {
                        if (tag.equalsIgnoreCase(keyword))
                        {
                            if (group.isUnlock())
                                hotResults.add(sticker);
                            else
                                lockResults.add(sticker);
                            break;
                        }
                    }
                }
            }
        }

        results.addAll(hotResults);
        results.addAll(lockResults);

        return results;
    }

    /**
     * Matches stickers whose scenes equal any entry of scenes, ignoring case, or whose styles
     * appear in styles. The style test is case-sensitive on the list side and tries the tag as is
     * and lowercased, so the list should hold lowercase entries. Both lists must be non-null.
     */
    public static List<Sticker> findStickersByScenesAndStyles(List<String> styles,List<String> scenes){
        List<Sticker> results = new ArrayList<Sticker>();
        Set<Sticker> lockResults = new TreeSet<>();
        Set<Sticker> hotResults= new TreeSet<>();
        List<StickerGroup> stickerGroups = ConfigManager.getInstance().getStickerGroups();
        for (StickerGroup group : stickerGroups) {
            if(group.stickers==null)
                continue;
            for (Sticker sticker : group.stickers) {
                boolean isScenesContains = false;
                boolean isStyleContains = false;
                boolean find = false;
                if(sticker.scenes!=null&&sticker.scenes.size()>0)
                {
                    for (String tag: sticker.scenes)
                    {
                        // Stops scanning further tags once a scene has matched; the inner break
                        // only leaves the loop over the list.
                        if (find)
                            break;
                        for (String s:scenes)
                        {
                            if (tag.equalsIgnoreCase(s)) {
                                find = true;
                                isScenesContains = true;
                                break;
                            }
                        }
                    }
                }

                if(sticker.styles!=null&&sticker.styles.size()>0)
                {
                    for (String tag: sticker.styles)
                    {
                        if(styles.contains(tag)||styles.contains(tag.toLowerCase()))
                        {
                            find=true;
                            isStyleContains=true;
                            break;
                        }

                    }
                }

                if (find) {

                    // unlock is true for non-free stickers, so the +1 below goes to free stickers.
                    boolean unlock = !sticker.free;
                    int score = 0;
                    sticker.score = 0;
                    // Scoring depends on which lists are non-empty. With both lists: +4 for a
                    // scene and a style match, +2 for a scene match only, nothing for a style
                    // match only, plus 1 if free, so a free sticker matching both scores 5. With
                    // styles only, there is just the free bonus. With scenes only, there is the
                    // free bonus plus a group bonus, so a free sticker in group "neon" scores
                    // 1+3=4.
                    if (styles.size() > 0 && scenes.size() > 0) {
                        if (isScenesContains && isStyleContains) {
                            score += 4;
                        } else if (isScenesContains) {
                            score += 2;
                        }
                        if (!unlock)
                            score += 1;
                    } else if (styles.size() > 0) {
                        if (!unlock)
                            score += 1;
                    } else if (scenes.size() > 0) {
                        if (!unlock)
                            score += 1;
                        if (!TextUtils.isEmpty(sticker.group)) {
                            if (sticker.group.equalsIgnoreCase("neon")||sticker.group.equalsIgnoreCase("chalk")||sticker.group.equalsIgnoreCase("classy")||sticker.group.equalsIgnoreCase("doodle")||sticker.group.equalsIgnoreCase("pencil")) {
                                score += 3;
                            }
                            if (sticker.group.equalsIgnoreCase("filled")||sticker.group.equalsIgnoreCase("elegant")) {
                                score += 2;
                            }
                        }
                    }

                    sticker.score = score;
                    // The split by lock state uses the group's isUnlock, while the score bonus
                    // uses the sticker's own free flag.
                    if (group.isUnlock()) {

                        hotResults.add(sticker);

                    } else {

                        lockResults.add(sticker);
                    }
                }
            }
        }

        results.addAll(hotResults);
        results.addAll(lockResults);

        return results;
    }

    /**
     * A scene-only search over stickers fetched per group category from ConfigManager. Scoring
     * matches the scenes-only case of findStickersByScenesAndStyles, but results are not split by
     * lock state; all go into one set.
     */
    public static List<Sticker> findStickersByScenes(List<String> scenes)
    {
        List<Sticker> results = new ArrayList<Sticker>();
        Set<Sticker> stickers= new TreeSet<>();
        List<StickerGroup> categories = ConfigManager.getInstance().getStickerGroups();
        for (StickerGroup category : categories) {
            List<Sticker> all = ConfigManager.getInstance().getStickers(category.category);
            if (all == null) {
                continue;
            }

            for (Sticker sticker : all) {
                boolean find = false;

                if (sticker.scenes!=null&&sticker.scenes.size()>0)
                {
                    for (String tag: sticker.scenes)
                    {
                        if (find) break;

                        for (String s:scenes)
                        {
                            if (tag.equalsIgnoreCase(s)) {
                                find = true;
                                break;
                            }
                        }
                    }
                }

                if (find) {
                    boolean unlock = !sticker.free;
                    int score = 0;
                    sticker.score = 0;
                    // scenes is already known to be non-empty here, since a match needs at least
                    // one entry.
                    if (scenes.size() > 0) {
                        if (!unlock)
                            score += 1;
                        if (!TextUtils.isEmpty(sticker.group)) {
                            if (sticker.group.equalsIgnoreCase("neon")||sticker.group.equalsIgnoreCase("chalk")||sticker.group.equalsIgnoreCase("classy")||sticker.group.equalsIgnoreCase("doodle")||sticker.group.equalsIgnoreCase("pencil")) {
                                score += 3;
                            }
                            if (sticker.group.equalsIgnoreCase("filled")||sticker.group.equalsIgnoreCase("elegant")) {
                                score += 2;
                            }
                        }
                    }

                    sticker.score = score;
                    stickers.add(sticker);
                }
            }
        }

        results.addAll(stickers);
        return results;
    }

    /**
     * Returns template names, not templates. Each template in every logo group is loaded from
     * "logo"+name+".json" and kept if any of its sticker elements names a sticker found by the
     * keyword search. Names come out in group order, then template order, each once. An empty or
     * null keyword returns an empty list.
     */
    public static List<String> findTemplatesByKeyword(String keyword) {
        Log.e("SearchUtil","getSearchTemplateByStyleOrScenario: "+keyword);
        List<String> names=new ArrayList<>();
        if (TextUtils.isEmpty(keyword))
            return names;

        List<Sticker> stickers=findStickersByKeyword(keyword);
        // Duplicate names from the sticker search are skipped, so each name is logged and matched
        // once; contains on this list is a linear scan.
        List<String> stickerNames=new ArrayList<>();
        for (Sticker sticker:stickers)
        {
            if(!stickerNames.contains(sticker.name))
            {
                stickerNames.add(sticker.name);
                Log.e("SearchUtil","getSearchTemplateByStyleOrScenario: "+sticker.group+" "+sticker.name);
            }
        }

        //get templates by stickerNames
        List<TemplateGroup> templateGroups=ConfigManager.getInstance().getLogoGroups();
        for(TemplateGroup group:templateGroups)
        {
            if (group.templates!=null) {

                for (String name : group.templates) {
                    // A template listed in several groups is loaded and added only the first time.
                    if (names.contains(name))continue;

                    String templateFileName="logo"+name+".json";
                    Template template=ConfigManager.getInstance().loadLogoTemplate(templateFileName);
                    // Templates that fail to load or have no sticker elements are skipped.
                    if (template==null||template.stickerElements==null)
                        continue;

                    boolean find=false;
                    for (StickerElement stickerElement:template.stickerElements)
                    {
                        if (!TextUtils.isEmpty(stickerElement.stickerName)&&stickerNames.contains(stickerElement.stickerName))
                        {
                            find=true;
                            break;
                        }
                    }

                    if (find)
                    {
                        names.add(name);
                    }
                }
            }
        }

        return names;
    }

    /**
     * Returns a copy of the templates of the first group whose name matches ignoring case, so
     * callers can change the list without touching the config. An empty or unknown name gives an
     * empty list.
     */
    public static List<String> getTemplatesByGroupName(String groupName)
    {
        List<String> names=new ArrayList<>();
        if (TextUtils.isEmpty(groupName))
            return names;

        List<TemplateGroup> templateGroups=ConfigManager.getInstance().getLogoGroups();
        for(TemplateGroup group:templateGroups){
            if (groupName.equalsIgnoreCase(group.name))
            {
                names=new ArrayList<>(group.templates);
                break;
            }
        }
        return names;
    }
}
