/*
 * Exercises the forum for a newly created user: the category list, a category's paged questions, a
 * question's thread of posts and the form for asking a question. openForum, list, row and
 * scrollUntil give each test a laid-out RecyclerView and scroll it the way a user would, so paging
 * requests are triggered. settle drains the main looper a few times for work that has no condition
 * to wait on. Some tests change server data that others read (added questions and replies), so
 * rows are found from the end of a list, or replies are added until a count is reached.
 */
package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.welrenex.baarapp.backend.BackendServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The forum's categories, questions and threads, reached from the drawer of a new user. */
public class ForumTest extends AppTestBase {

    /** Opens the forum from the drawer and returns its category list once it shows. */
    static RecyclerView openForum(MainActivity main) {
        drawer(main, R.id.forum);
        return list(main, R.id.forum_categoty_recyclerview);
    }

    /** The list once it shows its first rows. */
    static RecyclerView list(final Activity activity, final int id) {
        // Unlike BrowseJobsTest.list, this waits for a non-null view, an adapter and at least one
        // laid-out child, so rows can be read right away.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(id);
                return list != null && list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        return (RecyclerView) activity.findViewById(id);
    }

    /** Scrolls the list to the row, as a user would, and returns the row's view. */
    static View row(RecyclerView list, int position) {
        // Idling after scrollToPosition lets the row be laid out; otherwise its view holder can be
        // null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the last row until the list holds the count, with no loading row left. */
    static void scrollUntil(final RecyclerView list, final int count) {
        // Each poll reads the count again and scrolls to the current last row, so every loaded
        // page triggers the next. It passes only when the count equals the target and the last row
        // has view type 0. For example, 10 questions plus a loading row give 11 rows, but the type
        // check fails.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int n = list.getAdapter().getItemCount();
                list.scrollToPosition(n - 1);
                return n == count && list.getAdapter().getItemViewType(n - 1) == 0;
            }
        });
    }

    /**
     * Ten rounds of idling with 30 ms sleeps give background replies about 300 ms to post their
     * results. It is used before asserting that something did not happen, such as a second toast.
     */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(30);
        }
    }

    @Test
    public void categoriesThenQuestionsOfOnePagedOnScroll() {
        MainActivity main = newUser();
        RecyclerView categories = openForum(main);
        // Four categories; row 0's name becomes the action bar title of the questions screen it
        // opens.
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Job search", text(row(categories, 1), R.id.forum_category_name));
        row(categories, 0).performClick();
        ForumQuestionsList questions = next(main);
        assertEquals("CV and applications", questions.getSupportActionBar().getTitle());
        RecyclerView list = list(questions, R.id.forum_recyclerview);
        View first = row(list, 0);
        assertEquals("What should I wear to an interview?", text(first, R.id.forumQuestion));
        assertEquals("Fatoumata", text(first, R.id.userName));
        assertEquals("0", text(first, R.id.postNumbers));
        // The post count and the time string come directly from the server's record of the newest
        // question.
        assertEquals("2026-12-11 09:20", text(first, R.id.postTime));
        // 11 questions: the 11th, the oldest, comes with the second page.
        scrollUntil(list, 11);
        View last = row(list, 10);
        assertEquals("How do I write a good CV for a first job?", text(last, R.id.forumQuestion));
        assertEquals("Amadou", text(last, R.id.userName));
        assertEquals("12", text(last, R.id.postNumbers));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aFrenchDeviceShowsTheFrenchNames() {
        MainActivity main = newUser();
        RecyclerView categories = openForum(main);
        // Under the fr-rFR qualifier, the category names, the action bar title and the spinner
        // entries all appear in French.
        assertEquals("CV et candidatures", text(row(categories, 0), R.id.forum_category_name));
        row(categories, 1).performClick();
        ForumQuestionsList questions = next(main);
        assertEquals("Recherche d'emploi", questions.getSupportActionBar().getTitle());
        main.findViewById(R.id.user_new_submission).performClick();
        CreateForumActivity ask = next(main);
        assertEquals("Stages", spinner(ask).getAdapter().getItem(3));
    }

    static Spinner spinner(final CreateForumActivity ask) {
        // The spinner gets its adapter only once the categories arrive, so the wait comes before
        // any read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ((Spinner) ask.findViewById(R.id.category_spinner)).getAdapter() != null; }
        });
        return (Spinner) ask.findViewById(R.id.category_spinner);
    }

    @Test
    public void askAQuestionInTheSecondCategory() {
        MainActivity main = newUser();
        RecyclerView categories = openForum(main);
        main.findViewById(R.id.user_new_submission).performClick();
        final CreateForumActivity ask = next(main);
        Spinner spinner = spinner(ask);
        // Spinner entries follow the order of the category list, so index 1 is the same category
        // that category row 1 opens later.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("CV and applications", spinner.getAdapter().getItem(0));
        assertEquals("Job search", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        // Submitting with an empty field must show exactly one toast and keep the form open;
        // settle gives any second toast time to appear before the count is checked.
        ShadowToast.reset();
        ask.findViewById(R.id.create_question).performClick();
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Please enter your question", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isFinishing());

        // nanoTime makes the question unique on a shared server, so the first row can only be this
        // test's question.
        String question = "Do employers here read cover letters? " + System.nanoTime();
        type(ask, R.id.enter_question_here, question);
        ask.findViewById(R.id.create_question).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ask.isFinishing(); }
        });
        row(categories, 1).performClick();
        ForumQuestionsList questions = next(main);
        assertEquals("Job search", questions.getSupportActionBar().getTitle());
        View first = row(list(questions, R.id.forum_recyclerview), 0);
        assertEquals(question, text(first, R.id.forumQuestion));
        assertEquals("Awa", text(first, R.id.userName));
        assertEquals("0", text(first, R.id.postNumbers));
    }

    @Test
    public void aThreadShowsItsPostsNewestAtTheBottomAndKeepsAComment() {
        MainActivity main = newUser();
        row(openForum(main), 1).performClick();
        ForumQuestionsList questions = next(main);
        // "Job search": its first question, with two replies, is the last row (another test may ask one more).
        RecyclerView list = list(questions, R.id.forum_recyclerview);
        // Since another test may add a question, the target is found as the last row instead of at
        // a fixed position.
        int last = list.getAdapter().getItemCount() - 1;
        row(list, last).performClick();
        ForumTopicCommentListActivity topic = next(questions);
        final RecyclerView posts = list(topic, R.id.forum_topic_recyclerview);
        // Three rows: two replies and the question at adapter position 2. Position 0 is the newest
        // reply, and the getTop comparison shows it is drawn below position 1, so the list is laid
        // out bottom up.
        assertEquals(3, posts.getAdapter().getItemCount());
        assertEquals("Which companies in Bamako hire software developers?", text(row(posts, 2), R.id.profileDescription));
        View newest = row(posts, 0);
        assertEquals("Try the job search in this app too.", text(newest, R.id.profileDescription));
        assertEquals("Amadou", text(newest, R.id.companyName));
        assertTrue(newest.getTop() > row(posts, 1).getTop());

        // The typed text ends with a space that the shown post lacks, so the comment is trimmed;
        // the input field must be empty after sending.
        type(topic, R.id.forum_commet_edittext, "Thanks, I will look there. ");
        topic.findViewById(R.id.btn_send).performClick();
        final int before = posts.getAdapter().getItemCount();
        // Exactly one row must be added, and the new comment takes adapter position 0, at the
        // bottom.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return posts.getAdapter().getItemCount() == before + 1; }
        });
        View mine = row(posts, 0);
        assertEquals("Thanks, I will look there.", text(mine, R.id.profileDescription));
        assertEquals("Awa", text(mine, R.id.companyName));
        assertTrue(mine.getTop() > row(posts, 1).getTop());
        assertEquals("", text(topic, R.id.forum_commet_edittext));

        // Opening the same question again creates a new screen whose newest row must be the
        // comment, so it was stored on the server and not only added to the old list.
        row(list, last).performClick();
        View again = row(list(next(questions), R.id.forum_topic_recyclerview), 0);
        assertEquals("Thanks, I will look there.", text(again, R.id.profileDescription));
        assertEquals("Awa", text(again, R.id.companyName));
    }

    @Test
    public void aCommentOnAThreadThatDidNotLoadIsShown() {
        MainActivity main = newUser();
        row(openForum(main), 1).performClick();
        ForumQuestionsList questions = next(main);
        RecyclerView list = list(questions, R.id.forum_recyclerview);
        // In DOWN mode the thread's load fails and the Volley error class name is shown as a
        // toast. The mode goes back to ANSWER before sending, so the comment is accepted and
        // becomes the only row of the empty list.
        BackendServer.setMode(BackendServer.DOWN);
        ShadowToast.reset();
        row(list, 0).performClick();
        ForumTopicCommentListActivity topic = next(questions);
        assertEquals("com.android.volley.ServerError", waitForToast());
        BackendServer.setMode(BackendServer.ANSWER);
        type(topic, R.id.forum_commet_edittext, "Is this still open?");
        topic.findViewById(R.id.btn_send).performClick();
        RecyclerView posts = list(topic, R.id.forum_topic_recyclerview);
        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals("Is this still open?", text(row(posts, 0), R.id.profileDescription));
    }

    @Test
    public void aLongThreadLoadsItsOlderPostsOnScroll() {
        MainActivity main = newUser();
        row(openForum(main), 0).performClick();
        ForumQuestionsList questions = next(main);
        RecyclerView list = list(questions, R.id.forum_recyclerview);
        // a page that fails is asked for again at the next scroll
        scrollToEndWhileDown(list);
        // The 11th question, at position 10, is the oldest; its 12 replies plus the question make
        // the 13 rows that scrollUntil waits for.
        scrollUntil(list, 11);
        row(list, 10).performClick();
        ForumTopicCommentListActivity topic = next(questions);
        RecyclerView posts = list(topic, R.id.forum_topic_recyclerview);
        assertEquals("Thank you all, very helpful!", text(row(posts, 0), R.id.profileDescription));
        scrollUntil(posts, 13);
        View top = row(posts, 12);
        assertEquals("How do I write a good CV for a first job?", text(top, R.id.profileDescription));
        assertEquals("Keep it to one or two pages.", text(row(posts, 11), R.id.profileDescription));
        // The question has the highest adapter position and is drawn above its first reply, which
        // matches the bottom-up layout.
        assertTrue(top.getTop() < row(posts, 11).getTop());
    }

    @Test
    public void aFullLastPageEndsWithTheServersMessage() {
        MainActivity main = newUser();
        row(openForum(main), 3).performClick();
        ForumQuestionsList questions = next(main);
        RecyclerView list = list(questions, R.id.forum_recyclerview);
        row(list, 0).performClick();
        ForumTopicCommentListActivity topic = next(questions);
        final RecyclerView posts = list(topic, R.id.forum_topic_recyclerview);
        // the question and 9 replies: one full page
        while (posts.getAdapter().getItemCount() < 10) {
            // Each round adds one reply and waits for its row, so the next round reads an accurate
            // count. The loop stops at 10 rows, the question and 9 replies, and adds nothing if
            // the thread already holds that many.
            final int count = posts.getAdapter().getItemCount();
            type(topic, R.id.forum_commet_edittext, "Reply " + count);
            topic.findViewById(R.id.btn_send).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return posts.getAdapter().getItemCount() == count + 1; }
            });
        }
        ShadowToast.reset();
        row(list, 0).performClick();
        RecyclerView again = list(next(questions), R.id.forum_topic_recyclerview);
        // Scrolling to position 9 of a full page asks for a next page. The server's end message
        // arrives as a toast, settle lets any late update land, and the list must still hold the
        // same 10 rows.
        again.scrollToPosition(9);
        assertEquals("No more posts", waitForToast());
        settle();
        assertEquals(10, again.getAdapter().getItemCount());
        assertEquals("Reply 9", text(row(again, 0), R.id.profileDescription));
        assertEquals("Is there an internship allowance in Mali?", text(row(again, 9), R.id.profileDescription));
    }
}
