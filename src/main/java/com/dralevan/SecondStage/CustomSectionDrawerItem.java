package com.dralevan.SecondStage;

import com.mikepenz.materialdrawer.model.SectionDrawerItem;

/**
 * Section header of the drawer: the app's name above the navigation entries.
 */
public class CustomSectionDrawerItem extends SectionDrawerItem {
}
