/*
 * Builds a fixed set of sixteen sample lists and notes and writes them into a ListItemRepository.
 * populateTestData moves to the IO dispatcher, asks generateTestItems for the items, then hands
 * each one to insertList while counting successes and logging failures. generateTestItems reads
 * the clock once and builds every DListItem with timestamps relative to that reading. Each item
 * takes its color from a nine-entry ARGB table and is then stamped with its list position as
 * orderIndex. populateTestDataAsync runs the same work in a coroutine launched on a scope the
 * caller supplies, then calls a callback. Nothing is stored between calls, so each call generates
 * all sixteen items again and submits them all to the repository.
 */
package com.galvavia.listsandnotes.utils

import androidx.compose.ui.graphics.toArgb
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.data.repository.ListItemRepository
import com.galvavia.listsandnotes.ui.theme.selectBabyBlue
import com.galvavia.listsandnotes.ui.theme.selectBlue
import com.galvavia.listsandnotes.ui.theme.selectGold
import com.galvavia.listsandnotes.ui.theme.selectGray
import com.galvavia.listsandnotes.ui.theme.selectGreen
import com.galvavia.listsandnotes.ui.theme.selectLightPink
import com.galvavia.listsandnotes.ui.theme.selectOrange
import com.galvavia.listsandnotes.ui.theme.selectPurple
import com.galvavia.listsandnotes.ui.theme.selectRed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Utility class to generate sample data for testing and demonstration purposes.
 * Creates a variety of lists and notes.
 */
object TestDataGenerator {

    /**
     * Generates and inserts test data into the repository.
     * Creates multiple lists and notes.
     * 
     * @param repository The repository to insert test data into
     * @param clearExisting Only reported in the log; existing data is not cleared
     */
    suspend fun populateTestData(
        repository: ListItemRepository,
        clearExisting: Boolean = false
    ) {
        // Everything inside this block runs on the IO dispatcher: building the items, the logging,
        // and every insert. The caller's thread is not blocked, but the function suspends until
        // the block has tried every item, and it returns only after that. populateTestDataAsync
        // depends on this, because its onComplete runs only after this function returns. When the
        // block finishes, withContext resumes the caller in its own context, not on IO.
        withContext(Dispatchers.IO) {
            Logger.info("Starting test data population (clearExisting=$clearExisting)")
            
            // Generate test data
            val testItems = generateTestItems()
            
            // The size is read after orderIndex has been assigned. mapIndexed keeps one output per
            // input, so this matches the count logged inside generateTestItems, which is 16 for
            // the items defined there.
            Logger.info("Generated ${testItems.size} test items")
            
            // Insert all test items
            var successCount = 0
            // Items are inserted one at a time, in list order, which matches the orderIndex values
            // assigned in generateTestItems. A failing item does not stop the remaining ones.
            testItems.forEach { item ->
                try {
                    // Each item already carries its orderIndex, so the repository receives
                    // position 0 first and position 15 last. Any id or return value produced by
                    // insertList is not read back here. The loop relies only on whether the call
                    // returns normally or throws.
                    repository.insertList(item)
                    // The counter goes up only after insertList returns without throwing. For
                    // example, if one of the 16 items throws, the final log reports 15 inserted.
                    successCount++
                } catch (e: Exception) {
                    // The item's name in the message shows which entry failed, and the exception
                    // is passed to the logger with it. Control then continues with the next item,
                    // so one bad insert does not abort the batch or reach the caller.
                    Logger.error("Failed to insert test item: ${item.name}", e)
                }
            }
            
            // Only the success count is reported here. Comparing it with the generated count
            // logged earlier shows how many inserts threw. For example, 16 generated and 14
            // inserted means two items were logged as failures above.
            Logger.info("Test data population complete: $successCount items inserted")
        }
    }

    /**
     * Generates a comprehensive set of test items including lists and notes.
     */
    private fun generateTestItems(): List<DListItem> {
        // Items are added in a fixed order. That order later becomes their orderIndex.
        val items = mutableListOf<DListItem>()
        // The time is read once, so every relative timestamp shares the same base. For example,
        // now - 86400000 is exactly 24 hours earlier for every item that uses it. Offsets are in
        // milliseconds. Every item's updatedAt is later than its createdAt. Plain Int
        // literals are fine up to 21 days (1814400000, below Int.MAX_VALUE 2147483647). Larger
        // spans need Long arithmetic: 30 days is 30L * 24 * 60 * 60 * 1000 = 2,592,000,000, which
        // would overflow if computed as Int. That is why the 25- and 30-day values use the L
        // suffix.
        val now = System.currentTimeMillis()
        // toArgb packs each Compose Color into an ARGB Int for storage. Indices run 0 to 8. Every
        // item below uses colors[selected], so its color follows its section. A selected value outside
        // 0..8 would throw IndexOutOfBoundsException while the list is being built.
        val colors = listOf(
            selectGray.toArgb(),
            selectBlue.toArgb(),
            selectGreen.toArgb(),
            selectRed.toArgb(),
            selectGold.toArgb(),
            selectPurple.toArgb(),
            selectOrange.toArgb(),
            selectBabyBlue.toArgb(),
            selectLightPink.toArgb()
        )
        
        // 1. Simple Grocery List
        items.add(
            DListItem(
                name = "Grocery Shopping",
                content = """
                    [ ] Fresh vegetables (carrots, broccoli, spinach)
                    [ ] Fruits (apples, bananas, oranges)
                    [x] Milk (2 gallons)
                    [x] Eggs (1 dozen)
                    [ ] Bread (whole wheat)
                    [ ] Chicken breast (2 lbs)
                    [ ] Rice (5 lb bag)
                    [ ] Olive oil
                    [ ] Coffee beans
                    [ ] Fruits (apples, bananas, oranges)
                    [x] Milk (2 gallons)
                    [x] Eggs (1 dozen)
                    [ ] Bread (whole wheat)
                    [ ] Chicken breast (2 lbs)
                    [ ] Rice (5 lb bag)
                    [ ] Olive oil
                    [ ] Coffee beans
                    [ ] Greek yogurt
                """.trimIndent(),
                type = "list",
                createdAt = now - 86400000, // 1 day ago
                updatedAt = now - 7200000, // 2 hours ago
                isPinned = true,
                selected = 2,
                color = colors[2]
            )
        )
        
        // 2. Work Tasks
        items.add(
            DListItem(
                name = "Work Tasks - This Week",
                content = """
                    [x] Review quarterly reports
                    [x] Send email to client about project updates
                    [ ] Prepare presentation for Friday meeting
                    [ ] Update project documentation
                    [ ] Schedule team standup meetings
                    [ ] Review pull requests on GitHub
                    [ ] Complete code review for new feature
                    [ ] Fruits (apples, bananas, oranges)
                    [x] Milk (2 gallons)
                    [x] Eggs (1 dozen)
                    [ ] Bread (whole wheat)
                    [ ] Chicken breast (2 lbs)
                    [ ] Rice (5 lb bag)
                    [ ] Olive oil
                    [ ] Coffee beans
                    [ ] Test new deployment pipeline
                """.trimIndent(),
                type = "list",
                createdAt = now - 172800000, // 2 days ago
                updatedAt = now - 3600000, // 1 hour ago
                isPinned = false,
                selected = 3,
                color = colors[3]
            )
        )
        
        // 3. Vacation Planning
        items.add(
            DListItem(
                name = "Vacation Packing List",
                content = """ 
                    [x] Passport and travel documents
                    [x] Flight tickets printed
                    [ ] Sunscreen (SPF 50)
                    [ ] Swimsuit and beach towel
                    [ ] Camera with extra batteries
                    [ ] Phone charger and adapter
                    [ ] Comfortable walking shoes
                    [ ] Toiletries bag
                    [ ] Medications
                    [ ] Sunglasses
                    [ ] Fruits (apples, bananas, oranges)
                    [x] Milk (2 gallons)
                    [x] Eggs (1 dozen)
                    [ ] Bread (whole wheat)
                    [ ] Chicken breast (2 lbs)
                    [ ] Rice (5 lb bag)
                    [ ] Olive oil
                    [ ] Coffee beans
                    [ ] Hat or cap
                    [ ] Travel guidebook
                """.trimIndent(),
                type = "list",
                createdAt = now - 259200000, // 3 days ago
                updatedAt = now - 43200000, // 12 hours ago
                isPinned = false,
                selected = 6,
                color = colors[6]
            )
        )
        
        // 4. Home Improvement Projects
        items.add(
            DListItem(
                name = "Home Improvement Projects",
                content = """ 
                    [ ] Paint living room walls
                    [ ] Fix leaky kitchen faucet
                    [x] Replace air filters
                    [ ] Install new ceiling fan in bedroom
                    [ ] Repair fence gate
                    [ ] Power wash driveway
                    [ ] Fruits (apples, bananas, oranges)
                    [x] Milk (2 gallons)
                    [x] Eggs (1 dozen)
                    [ ] Bread (whole wheat)
                    [ ] Chicken breast (2 lbs)
                    [ ] Rice (5 lb bag)
                    [ ] Olive oil
                    [ ] Coffee beans
                    [ ] Plant flowers in front garden
                    [ ] Clean gutters
                """.trimIndent(),
                type = "list",
                createdAt = now - 432000000, // 5 days ago
                updatedAt = now - 86400000, // 1 day ago
                isPinned = false,
                selected = 4,
                color = colors[4]
            )
        )
        
        // 5. Book Reading List
        items.add(
            DListItem(
                name = "Books to Read",
                content = """ 
                    [x] "Atomic Habits" by James Clear
                    [ ] "The Pragmatic Programmer" by Hunt & Thomas
                    [ ] "Clean Code" by Robert Martin
                    [ ] "Thinking, Fast and Slow" by Kahneman
                    [ ] "Project Hail Mary" by Andy Weir
                    [ ] Fruits (apples, bananas, oranges)
                    [x] Milk (2 gallons)
                    [x] Eggs (1 dozen)
                    [ ] Bread (whole wheat)
                    [ ] Chicken breast (2 lbs)
                    [ ] Rice (5 lb bag)
                    [ ] Olive oil
                    [ ] Coffee beans
                    [ ] "The Art of Statistics" by David Spiegelhalter
                """.trimIndent(),
                type = "list",
                createdAt = now - 604800000, // 7 days ago
                updatedAt = now - 172800000, // 2 days ago
                isPinned = false,
                selected = 5,
                color = colors[5]
            )
        )
        
        // 6. Fitness Goals
        items.add(
            DListItem(
                name = "Fitness Goals - Monthly",
                content = """ 
                    [x] Run 5K three times per week
                    [x] Complete 100 pushups challenge
                    [ ] Attend yoga class twice weekly
                    [ ] Drink 8 glasses of water daily
                    [ ] Track meals and calories
                    [ ] Fruits (apples, bananas, oranges)
                    [x] Milk (2 gallons)
                    [x] Eggs (1 dozen)
                    [ ] Bread (whole wheat)
                    [ ] Chicken breast (2 lbs)
                    [ ] Rice (5 lb bag)
                    [ ] Olive oil
                    [ ] Coffee beans
                    [ ] Get 8 hours of sleep
                    [ ] Take 10,000 steps daily
                """.trimIndent(),
                type = "list",
                createdAt = now - 864000000, // 10 days ago
                updatedAt = now - 21600000, // 6 hours ago
                isPinned = true,
                selected = 1,
                color = colors[1]
            )
        )
        
        // 7. Meeting Notes
        items.add(
            DListItem(
                name = "Team Meeting - November 18",
                content = """
                    Attendees: Sarah, Mike, Jennifer, Tom, Alex
                    
                    Key Discussion Points:
                    - Q4 goals review and progress update
                    - New feature rollout timeline
                    - Budget allocation for next quarter
                    - Team expansion plans
                    
                    Action Items:
                    - Sarah: Prepare budget proposal by Friday
                    - Mike: Update project timeline document
                    - Jennifer: Schedule follow-up meeting with stakeholders
                    - Tom: Review technical requirements
                    - Alex: Create sprint planning for next iteration
                    
                    Key Discussion Points:
                    - Q4 goals review and progress update
                    - New feature rollout timeline
                    - Budget allocation for next quarter
                    - Team expansion plans
                    
                    Action Items:
                    - Sarah: Prepare budget proposal by Friday
                    - Mike: Update project timeline document
                    - Jennifer: Schedule follow-up meeting with stakeholders
                    - Tom: Review technical requirements
                    - Alex: Create sprint planning for next iteration
                    
                    Next Meeting: November 25 at 2:00 PM
                """.trimIndent(),
                type = "note",
                createdAt = now - 86400000,
                updatedAt = now - 72000000,
                isPinned = false,
                selected = 7,
                color = colors[7]
            )
        )
        
        // 8. Recipe Note
        items.add(
            DListItem(
                name = "Grandma's Chocolate Chip Cookies",
                content = """
                    Ingredients:
                    - 2 1/4 cups all-purpose flour
                    - 1 tsp baking soda
                    - 1 tsp salt
                    - 1 cup butter, softened
                    - 3/4 cup granulated sugar
                    - 3/4 cup packed brown sugar
                    - 2 large eggs
                    - 2 tsp vanilla extract
                    - 2 cups chocolate chips
                    
                    Instructions:
                    1. Preheat oven to 375°F (190°C)
                    2. Mix flour, baking soda, and salt in bowl
                    3. Beat butter and sugars until creamy
                    4. Add eggs and vanilla, beat well
                    5. Gradually blend in flour mixture
                    6. Stir in chocolate chips
                    7. Drop rounded tablespoons onto ungreased cookie sheets
                    8. Bake 9-11 minutes or until golden brown
                    9. Cool on baking sheet for 2 minutes
                    
                    Makes approximately 48 cookies. Best served warm with cold milk!
                """.trimIndent(),
                type = "note",
                createdAt = now - 1209600000, // 14 days ago
                updatedAt = now - 259200000, // 3 days ago
                isPinned = true,
                selected = 4,
                color = colors[4]
            )
        )
        
        // 9. Project Ideas Note
        items.add(
            DListItem(
                name = "App Project Ideas",
                content = """
                    1. Personal Finance Tracker
                       - Track income and expenses
                       - Budget planning features
                       - Visual reports and charts
                       - Export to CSV
                    
                    2. Habit Tracker
                       - Daily habit logging
                       - Streak tracking
                       - Reminders and notifications
                       - Progress visualization
                    
                    3. Recipe Manager
                       - Save favorite recipes
                       - Shopping list generator
                       - Meal planning calendar
                       - Nutrition calculator
                    
                    4. Time Tracker
                       - Project time logging
                       - Invoice generation
                       - Client management
                       - Productivity analytics
                """.trimIndent(),
                type = "note",
                createdAt = now - 345600000, // 4 days ago
                updatedAt = now - 129600000, // 1.5 days ago
                isPinned = false,
                selected = 0,
                color = colors[0]
            )
        )
        
        // 10. Travel Research
        items.add(
            DListItem(
                name = "Tokyo Trip - Travel Tips",
                content = """
                    Best Time to Visit: March-May (cherry blossoms) or October-November
                    
                    Must-See Places:
                    - Senso-ji Temple in Asakusa
                    - Shibuya Crossing
                    - Meiji Shrine
                    - Tokyo Skytree
                    - Tsukiji Outer Market
                    
                    Transportation:
                    - Get a JR Pass if traveling extensively
                    - Use Suica or Pasmo card for metro
                    - Download Google Maps and Japan Transit Planner app
                    
                    Food Recommendations:
                    - Try authentic ramen at Ichiran
                    - Visit a traditional izakaya
                    - Don't miss conveyor belt sushi
                    - Sample street food in Harajuku
                    
                    Budget: Approximately $150-200 per day including accommodation
                    
                    Important Phrases:
                    - Arigatou gozaimasu (Thank you)
                    - Sumimasen (Excuse me)
                    - Eigo ga hanasemasu ka? (Do you speak English?)
                """.trimIndent(),
                type = "note",
                createdAt = now - 1814400000, // 21 days ago
                updatedAt = now - 604800000, // 7 days ago
                isPinned = false,
                selected = 3,
                color = colors[3]
            )
        )
        
        // 11. Shopping List
        items.add(
            DListItem(
                name = "Holiday Gift Ideas",
                content = """ 
                    [ ] Mom - New kitchen mixer or cookbook
                    [ ] Dad - Golf club set or smartwatch
                    [x] Sister Sarah - Art supplies and canvas set
                    [ ] Brother Mike - Gaming headset
                    [x] Best friend - Concert tickets
                    [ ] Nephew Tommy - LEGO set and books
                    [ ] Niece Emma - Science kit
                    [ ] Boss - Coffee gift basket
                    [ ] Neighbor - Plant in decorative pot
                """.trimIndent(),
                type = "list",
                createdAt = now - 518400000, // 6 days ago
                updatedAt = now - 28800000, // 8 hours ago
                isPinned = false,
                selected = 5,
                color = colors[5]
            )
        )
        
        // 12. Maintenance Checklist
        items.add(
            DListItem(
                name = "Car Maintenance Checklist",
                content = """ 
                    [x] Oil change (completed 10/15)
                    [x] Tire rotation
                    [ ] Check tire pressure
                    [ ] Replace air filter
                    [ ] Test battery
                    [ ] Check brake fluid
                    [ ] Inspect brake pads
                    [ ] Replace windshield wipers
                    [ ] Vacuum interior
                    [ ] Wash and wax exterior
                """.trimIndent(),
                type = "list",
                createdAt = now - 691200000, // 8 days ago
                updatedAt = now - 172800000, // 2 days ago
                isPinned = false,
                selected = 7,
                color = colors[7]
            )
        )
        
        // 13. Technical Notes
        items.add(
            DListItem(
                name = "Kotlin Coroutines - Study Notes",
                content = """
                    Key Concepts:
                    
                    Coroutines = lightweight threads
                    - Suspend functions: can pause and resume
                    - Structured concurrency: coroutines tied to scope
                    
                    Main Builders:
                    - launch: fire and forget
                    - async: returns Deferred<T>
                    - runBlocking: blocks current thread
                    
                    Dispatchers:
                    - Dispatchers.Main: UI thread
                    - Dispatchers.IO: I/O operations
                    - Dispatchers.Default: CPU-intensive work
                    - Dispatchers.Unconfined: not confined
                    
                    Flow:
                    - Cold stream (like sequences)
                    - Declarative, composable
                    - Better than LiveData for complex streams
                    
                    Best Practices:
                    1. Use structured concurrency
                    2. Cancel coroutines when not needed
                    3. Handle exceptions properly with try-catch
                    4. Use appropriate dispatcher for the job
                    
                    Example:
                    viewModelScope.launch {
                        val result = withContext(Dispatchers.IO) {
                            repository.getData()
                        }
                        updateUI(result)
                    }
                """.trimIndent(),
                type = "note",
                createdAt = now - 950400000, // 11 days ago
                updatedAt = now - 432000000, // 5 days ago
                isPinned = true,
                selected = 2,
                color = colors[2]
            )
        )
        
        // 14. Garden Planning
        items.add(
            DListItem(
                name = "Spring Garden Planning",
                content = """ 
                    [ ] Test soil pH and nutrients
                    [ ] Order seeds: tomatoes, peppers, lettuce
                    [ ] Prepare raised beds
                    [ ] Buy compost and mulch
                    [ ] Set up drip irrigation system
                    [ ] Plant cool season crops (lettuce, peas)
                    [ ] Start seedlings indoors
                    [ ] Install garden fence to keep out rabbits
                """.trimIndent(),
                type = "list",
                createdAt = now - 1728000000, // 20 days ago
                updatedAt = now - 1296000000, // 15 days ago
                isPinned = false,
                selected = 2,
                color = colors[2]
            )
        )
        
        // 15. Finance Note
        items.add(
            DListItem(
                name = "Important Account Recovery Info",
                content = """
                    Keep this information secure and private.
                    
                    Banking:
                    - Security question hint: first pet's name
                    - Backup email: stored in password manager
                    
                    Email Recovery:
                    - Phone number ending in 4567 registered
                    - Alternative email: backup address in contacts
                    
                    Notes:
                    - Never share actual passwords
                    - Enable 2FA on all important accounts
                    - Keep password manager synced
                    - Review security questions quarterly
                    
                    Last security audit: October 15, 2025
                """.trimIndent(),
                type = "note",
                createdAt = now - (30L * 24 * 60 * 60 * 1000), // 30 days ago
                updatedAt = now - (25L * 24 * 60 * 60 * 1000), // 25 days ago
                isPinned = false,
                selected = 1,
                color = colors[1]
            )
        )
        
        // 16. Diet Plan
        items.add(
            DListItem(
                name = "Meal Plan - This Week",
                content = """
                    Monday:
                    [x] Breakfast: Oatmeal with berries
                    [x] Lunch: Chicken Caesar salad
                    [ ] Dinner: Spaghetti with marinara
                    
                    Tuesday:
                    [ ] Breakfast: Greek yogurt with granola
                    [ ] Lunch: Turkey sandwich
                    [ ] Dinner: Grilled salmon with vegetables
                    
                    Wednesday:
                    [ ] Breakfast: Scrambled eggs and toast
                    [ ] Lunch: Leftover salmon
                    [ ] Dinner: Chicken stir-fry with rice
                    
                    Thursday:
                    [ ] Breakfast: Smoothie bowl
                    [ ] Lunch: Quinoa salad
                    [ ] Dinner: Tacos (ground beef)
                    
                    Friday:
                    [ ] Breakfast: Pancakes
                    [ ] Lunch: Sushi takeout
                    [ ] Dinner: Pizza night!
                    
                    Weekend: Flexible / eating out
                """.trimIndent(),
                type = "list",
                createdAt = now - 129600000, // 1.5 days ago
                updatedAt = now - 14400000, // 4 hours ago
                isPinned = true,
                selected = 6,
                color = colors[6]
            )
        )
        
        // This is logged before orderIndex is assigned, but the count is the same afterwards
        // because the mapping keeps every element. With the sixteen items added above, it reports
        // 16, and populateTestData logs the same number again after this function returns.
        Logger.info("Generated ${items.size} test items")
        
        // orderIndex is set from list position and all other fields are kept. "Grocery Shopping"
        // gets 0 and "Meal Plan - This Week" gets 15. Reordering or adding items above shifts
        // these values.
        return items.mapIndexed { index, item ->
            item.copy(orderIndex = index)
        }
    }

    /**
     * Populates test data in the given scope, then calls [onComplete].
     */
    fun populateTestDataAsync(
        repository: ListItemRepository,
        scope: CoroutineScope,
        clearExisting: Boolean = false,
        onComplete: () -> Unit = {}
    ) {
        // launch returns at once, and the Job it creates is not returned, so the caller cannot
        // join or cancel this particular run except through the scope itself. Cancelling the scope
        // also cancels this coroutine. The caller learns when the work ends only through
        // onComplete.
        scope.launch {
            // The coroutine suspends here until populateTestData has tried every item. Per-item
            // insert failures are caught and logged inside that function, so a partly failed batch
            // still returns normally and the next line still runs. For example, if every insert
            // threw, the log would report 0 inserted and onComplete would still be called.
            populateTestData(repository, clearExisting)
            // The callback runs only if populateTestData returns normally. Any exception or
            // cancellation that escapes it skips this line. Because withContext restores the
            // launching context when it returns, onComplete runs on the scope's dispatcher rather
            // than on IO. For example, if the scope uses a main-thread dispatcher, the callback
            // runs on that thread.
            onComplete()
        }
    }
}
