package me.welretor.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityTarget;
import me.welretor.text.ClickableItemSpan;
import me.welretor.text.ClickableUsernameSpan;

/**
 * Builds the styled texts of the activity feed and the notifications: user and item names that open
 * the profile or the item when tapped, and coloured plain text.
 * <p>
 * The activity-feed sentences come from string resources whose placeholders ({@code %1$s}, {@code %2$d}...)
 * take the arguments in the order the method receives them: source user, target, count. A resource
 * without placeholders is joined with the names by spaces.
 */
public final class SpannableUtils {

    /**
     * Matches "%%" and %[n$][flags][width][.precision] with s, S, d or f. Other conversions stay
     * in the text as written.
     */
    private static final Pattern FORMAT_ARGUMENT =
            Pattern.compile("%%|%(?:(\\d+)\\$)?[-#+ 0,(]*\\d*(?:\\.\\d+)?[sSdf]");

    private SpannableUtils() {
    }

    /** "{sentence with the target}", e.g. "at %1$s". */
    public static SpannableString createActivityFeedSpan(Context context, ActivityFeedItem activityFeedItem, int stringRes,
                                                         ActivityTarget target) {
        CharSequence targetSpan = createTargetSpan(context, activityFeedItem, target);
        String text = context.getString(stringRes);
        // Argument order is target only, so the template uses %1$s.
        CharSequence sentence = expand(text, targetSpan);
        if (sentence == null) {
            sentence = join(text, targetSpan);
        }
        return new SpannableString(sentence);
    }

    /** "{source} {sentence} {target}", e.g. "%1$s is interested in %2$s". */
    public static SpannableString createActivityFeedSpan(Context context, ActivityFeedItem activityFeedItem, int stringRes,
                                                         User source, ActivityTarget target) {
        CharSequence sourceSpan = createSourceSpan(context, activityFeedItem, source);
        CharSequence targetSpan = createTargetSpan(context, activityFeedItem, target);
        String text = context.getString(stringRes);
        // Argument order is source then target: %1$s is the source and %2$s the target.
        CharSequence sentence = expand(text, sourceSpan, targetSpan);
        if (sentence == null) {
            sentence = join(sourceSpan, text, targetSpan);
        }
        return new SpannableString(sentence);
    }

    /** "{count} {sentence} {target}", e.g. "%2$d people are following %1$s". */
    public static SpannableString createActivityFeedSpan(Context context, ActivityFeedItem activityFeedItem, int stringRes,
                                                         ActivityTarget target, int count) {
        CharSequence targetSpan = createTargetSpan(context, activityFeedItem, target);
        String countText = String.valueOf(count);
        String text = context.getString(stringRes);
        // Argument order is target then count: %1$s is the target and %2$d the count.
        CharSequence sentence = expand(text, targetSpan, countText);
        if (sentence == null) {
            sentence = join(countText, text, targetSpan);
        }
        return new SpannableString(sentence);
    }

    /** "{source} {sentence} {target}" with a number of further users, e.g. "%1$s and %3$d others joined %2$s". */
    public static SpannableString createActivityFeedSpan(Context context, ActivityFeedItem activityFeedItem, int stringRes,
                                                         User source, ActivityTarget target, int additionalUserCount) {
        CharSequence sourceSpan = createSourceSpan(context, activityFeedItem, source);
        CharSequence targetSpan = createTargetSpan(context, activityFeedItem, target);
        String countText = String.valueOf(additionalUserCount);
        String text = context.getString(stringRes);
        // Argument order is source, target, count: %3$d is the number of further users.
        CharSequence sentence = expand(text, sourceSpan, targetSpan, countText);
        if (sentence == null) {
            // With no placeholders, e.g. "Ann +3 joined Rome".
            sentence = join(sourceSpan, "+" + countText, text, targetSpan);
        }
        return new SpannableString(sentence);
    }

    public static SpannableString createBlackSpannableString(String text) {
        return createColoredSpannableString(text, Color.BLACK);
    }

    public static SpannableString createColoredSpannableString(String text, int color) {
        SpannableString spannable = new SpannableString(nonNull(text));
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The item's name in the given colour; tapping it opens the item. */
    public static SpannableString createSpannableItemString(Context context, String name, String itemId, String activityId,
                                                            int color) {
        return createLink(name, new ClickableItemSpan(context, itemId, activityId), color);
    }

    /** The user's full name in the given colour; tapping it opens the user's profile. */
    public static SpannableString createSpannableUsernameString(Context context, User user, String activityId, int color) {
        if (user == null) {
            return new SpannableString("");
        }
        return createSpannableUsernameString(context, user.createFullUserNameString(), user.getId(), activityId, color);
    }

    /** The name in the given colour; tapping it opens the profile of the user. */
    public static SpannableString createSpannableUsernameString(Context context, String name, String userId, String activityId,
                                                                int color) {
        return createLink(name, new ClickableUsernameSpan(context, userId, activityId), color);
    }

    private static SpannableString createLink(String text, ClickableSpan clickableSpan, int color) {
        SpannableString spannable = new SpannableString(nonNull(text));
        spannable.setSpan(clickableSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // set after the clickable span, so this colour wins over the link colour
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static CharSequence createSourceSpan(Context context, ActivityFeedItem activityFeedItem, User source) {
        if (source == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(nonNull(source.createFullUserNameString()));
        // Unlike createLink, no colour is set here. activityFeedItem must be non-null whenever
        // source is.
        spannable.setSpan(new ClickableUsernameSpan(context, source.getId(), activityFeedItem.getActivityId()), 0,
                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The target's name; tapping it opens the target user's profile or the target item. */
    private static CharSequence createTargetSpan(Context context, ActivityFeedItem activityFeedItem, ActivityTarget target) {
        if (target == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(nonNull(target.getName()));
        ClickableSpan span;
        // Case is ignored. Any other data type, including null, opens an item.
        if (ActivityTarget.TARGET_TYPE_USER.equalsIgnoreCase(target.getDataType())) {
            span = new ClickableUsernameSpan(context, target.getId(), activityFeedItem.getActivityId());
        } else {
            span = new ClickableItemSpan(context, target.getId(), activityFeedItem.getActivityId());
        }
        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Replaces the format placeholders of the template by the arguments, keeping their spans.
     *
     * @return null when the template has no placeholder
     */
    private static CharSequence expand(String template, CharSequence... args) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        Matcher matcher = FORMAT_ARGUMENT.matcher(template);
        boolean replaced = false;
        int last = 0;
        int nextIndex = 0;
        while (matcher.find()) {
            result.append(template, last, matcher.start());
            // "%%" alone does not count as a replacement. A template whose only placeholders are
            // "%%" returns null, and the caller joins it with "%%" left as written.
            if ("%%".equals(matcher.group())) {
                result.append('%');
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : nextIndex++;
                // An index out of range or a null argument drops the placeholder and inserts
                // nothing.
                if (index >= 0 && index < args.length && args[index] != null) {
                    result.append(args[index]);
                }
                replaced = true;
            }
            last = matcher.end();
        }
        result.append(template, last, template.length());
        return replaced ? result : null;
    }

    /**
     * Null and empty parts are skipped, so a missing source or target leaves no double space.
     */
    private static CharSequence join(CharSequence... parts) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        for (CharSequence part : parts) {
            if (part != null && part.length() > 0) {
                if (result.length() > 0) {
                    result.append(' ');
                }
                result.append(part);
            }
        }
        return result;
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }
}
