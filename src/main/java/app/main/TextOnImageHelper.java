/*
 * Drives the text-on-image screen for MainActivity. It opens TextOnImageFragment and
 * EditTextFragment under the tags "Text_On_Image" and "Edit_Text_On_Image", finds them again by
 * those tags, and forwards edited text, image paths and save or share requests to the fragment it
 * finds. Save and share either act at once or offer an image-or-video menu through the activity's
 * ReaderRouter. openFromIntent first rebuilds the session's collection, book and position from the
 * launching intent, then shows the fragment.
 */
package app.main;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.reader.EditTextFragment;
import app.reader.TextOnImageFragment;
import app.ui2.DrawableIds;
import app.util.LocalizedStrings;

import app.menu.ActionMenu;
import app.paths.PathBuilder;
import app.router.ReaderRouter;
import app.style.TextStyle;
import app.source.SourceType;

import app.model.AudioController;
import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.model.PlaylistHolder;

/**
 * Encapsulates the logic for interacting with
 * {@link app.reader.TextOnImageFragment} on behalf of the MainActivity.
 */
public class TextOnImageHelper {
    private final MainActivity activity;

    TextOnImageHelper(MainActivity activity) {
        this.activity = activity;
    }

    private AudioController getSessionModel() {
        return activity.getAudioController();
    }

    private String localize(String key) {
        return LocalizedStrings.INSTANCE.getString(key);
    }

    TextOnImageFragment findTextOnImageFragment() {
        // Returns null both when no fragment has the tag and when the tagged fragment is of
        // another type. Every caller in this class treats null as nothing to do.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("Text_On_Image");
        if (fragment instanceof TextOnImageFragment) {
            return (TextOnImageFragment) fragment;
        }
        return null;
    }

    void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    void setImagePath(String imagePath) {
        TextOnImageFragment fragment = findTextOnImageFragment();
        if (fragment != null) {
            fragment.setImagePath(imagePath);
        }
    }

    void applyEditedText() {
        // Text is read before the back stack is popped. The pop happens whenever the editor
        // exists, even if no text-on-image fragment is found to receive the text.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("Edit_Text_On_Image");
        if (fragment instanceof EditTextFragment) {
            EditTextFragment editor = (EditTextFragment) fragment;
            String text = editor.getText();
            String refText = editor.getReferenceText();
            TextOnImageFragment textOnImageFragment = findTextOnImageFragment();
            if (textOnImageFragment != null) {
                textOnImageFragment.setText(text, refText);
            }
            activity.popBackStack();
        }
    }

    void showSaveMenu() {
        TextOnImageFragment textOnImageFragment = findTextOnImageFragment();
        if (textOnImageFragment != null) {
            BookPosition position = getSessionModel().getBookPosition();
            boolean hasVideo = false;
            // A null position counts as no video. The menu needs all three: video at the position,
            // a reference in the fragment and the "text-on-image-video" feature. For example,
            // video with no reference saves the image at once, while a null router in the menu
            // branch saves nothing and shows no menu.
            if (position != null && position.hasVideo()) {
                hasVideo = true;
            }
            boolean hasText = textOnImageFragment.hasReference();
            if (hasVideo && hasText && activity.isFeatureEnabled("text-on-image-video")) {
                ReaderRouter readerRouter = activity.getReaderRouter();
                if (readerRouter != null) {
                    ActionMenu actionMenu = new ActionMenu();
                    // Item IDs 202 and 203 pick image or video, distinct from the share menu's 200
                    // and 201.
                    actionMenu.addItem(202, ActionIds.actionId53, localize("Text_On_Image_Save_Image"));
                    actionMenu.addItem(203, DrawableIds.videoIcon, localize("Text_On_Image_Save_Video"));
                    readerRouter.showMenu(actionMenu, 0, null, true);
                }
            } else {
                textOnImageFragment.saveImage();
            }
        }
    }

    void showShareMenu() {
        TextOnImageFragment textOnImageFragment = findTextOnImageFragment();
        if (textOnImageFragment != null) {
            BookPosition position = getSessionModel().getBookPosition();
            boolean hasVideo = false;
            if (position != null && position.hasVideo()) {
                hasVideo = true;
            }
            boolean hasText = textOnImageFragment.hasReference();
            // Same three-part test as showSaveMenu, with share actions in place of save.
            if (hasVideo && hasText && activity.isFeatureEnabled("text-on-image-video")) {
                ReaderRouter readerRouter = activity.getReaderRouter();
                if (readerRouter != null) {
                    ActionMenu actionMenu = new ActionMenu();
                    actionMenu.addItem(200, ActionIds.actionId53, localize("Share_Image"));
                    actionMenu.addItem(201, DrawableIds.videoIcon, localize("Share_Video"));
                    readerRouter.showMenu(actionMenu, 0, null, true);
                }
            } else {
                textOnImageFragment.shareImage();
            }
        }
    }

    void openEditTextFragment(BookCollection collection, Book book, String text, String refText) {
        EditTextFragment fragment = EditTextFragment.newInstance(text, refText);
        activity.addFragment(fragment, "Edit_Text_On_Image");
        activity.updateToolbar();
    }

    void openTextOnImage(PlaylistHolder playlist, String text, String refText) {
        // Only the body text goes through TextEscaper; refText is passed unchanged.
        TextOnImageFragment textOnImageFragment = TextOnImageFragment.newInstance(playlist, TextEscaper.escape(text), refText);
        activity.addFragment(textOnImageFragment, "Text_On_Image");
        activity.updateToolbar();
    }

    void openTextOnImageWithStyle(PlaylistHolder playlist, String text, String refText, TextStyle style) {
        TextOnImageFragment textOnImageFragment = TextOnImageFragment.newInstanceWithSettings(playlist, TextEscaper.escape(text), refText, style);
        activity.addFragment(textOnImageFragment, "Text_On_Image");
        activity.updateToolbar();
    }

    void openFromIntent() {
        // Returns before reading the intent or changing the session when the activity is not
        // ready, so nothing is opened.
        if (!activity.isReady()) {
            return;
        }
        activity.restorePreferences();
        activity.resetAppBar();
        Intent intent = activity.getIntent();
        PlaylistHolder ref = activity.getIntentReferenceFrom(intent);
        BookCollection collection;
        // With no ID in the intent reference, this falls back to the session's default collection
        // and then that collection's default book. The collection must be non-null, because the
        // book lookup calls it directly.
        if (ref.hasCollectionId()) {
            collection = getSessionModel().getCollectionById(ref.getCollectionId());
        } else {
            collection = getSessionModel().getDefaultCollection();
        }
        Book book;
        if (ref.hasBookId()) {
            book = collection.getBook(ref.getBookId());
        } else {
            book = collection.getDefaultBook();
        }
        activity.prepareReference(book);
        getSessionModel().setBook(book);
        // A null book leaves the position null, and that null is still passed to loadPosition and
        // stored in the session.
        BookPosition position = null;
        if (book != null) {
            position = book.getPosition(ref.getPositionKey());
        }
        activity.getBookViewer().loadPosition(collection, book, position, false);
        getSessionModel().setPosition(position);
        String text = getSessionModel().buildMediaName(collection, ref);
        String refText = new PathBuilder(getSessionModel(), SourceType.APP).buildPath(collection, ref);
        // The built path is escaped before it reaches the fragment; the media name in text is
        // passed unescaped.
        refText = TextEscaper.escape(refText);
        activity.resetAppBar();
        TextOnImageFragment textOnImageFragment = TextOnImageFragment.newInstance(ref, refText, text);
        // Unlike the other open methods, this adds the fragment to the activity's container with
        // its own transaction and does not call updateToolbar. commit only schedules the add, so a
        // lookup by tag may miss the fragment until the transaction runs.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(activity.getContainerId(), textOnImageFragment, "Text_On_Image");
        fragmentTransaction.commit();
        activity.showFragmentCode(75);
    }
}
