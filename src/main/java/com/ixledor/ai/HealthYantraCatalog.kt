/*
 * Holds fixed, in-memory catalogs of exercises, recipes and educational references, and turns
 * links of the app's custom URI scheme into (kind, id) pairs that point into those catalogs. The
 * lists and note strings are built once, when the object is first initialized, and are read-only
 * after that. route checks one URI against the lists. links scans free text for such URIs and
 * passes each one through route. prompt renders the same lists into a block of text whose Markdown
 * links use the exact host-and-id form that route accepts, so changing an id changes both the
 * emitted link and what resolves.
 */
package com.ixledor.ai

import java.net.URI

/** On-device library of references, exercises and recipes, with healthyantra:// link routing. */
object HealthYantraCatalog {
    /**
     * One exercise entry. id is the key that route checks for the exercise host, and prompt uses
     * it to look up trainingNotes, so it must equal a trainingNotes key for a note to be printed.
     * cues is an ordered list of steps. muscles and equipment are single display strings whose
     * parts are joined by a middle dot, not lists. assetStem is stored as given, and no shown
     * method reads it.
     */
    data class Exercise(
        val id: String,
        val title: String,
        val muscles: String,
        val equipment: String,
        val cues: List<String>,
        val assetStem: String,
    )

    /**
     * One educational entry. id is what route matches for the reference host, and ids with a
     * nutrient- or diet- prefix can also be reached through the nutrient and diet hosts. prompt
     * prints composition, overview, caution, route, labelScope, limitations and source for each
     * entry, but not category or icon. The route field is free text about how the item is used,
     * and the route function never reads it.
     */
    data class Reference(
        val id: String,
        val title: String,
        val category: String,
        val icon: String,
        val composition: String,
        val overview: String,
        val caution: String,
        val source: String,
        val route: String,
        val labelScope: String,
        val limitations: String,
    ) {
        /**
         * Computed on each read rather than stored, so it always follows the entry's fields.
         * composition, overview, caution, labelScope and limitations are joined by single spaces,
         * in that order, and each already carries its own punctuation. id, category, icon and the
         * route field are left out. source is inserted exactly as written, and the request asks
         * for help preparing questions rather than a prescription.
         */
        val question: String
            get() = "Explain $title using $source. Reference context: $composition $overview $caution $labelScope $limitations. Help me prepare questions for a pharmacist or clinician. Do not prescribe or assume that an illustration identifies my product."
    }

    /**
     * One recipe. calories and the three macro gram values are stored figures for the stated
     * servings; neither is computed from the other. For the chickpea bowl, 18 g protein and 66 g
     * carbohydrate at 4 kcal per gram plus 17 g fat at 9 kcal per gram give 489 kcal, against the
     * stored 490. dietTags is a list of plain tag strings that prompt joins with commas.
     * religiousNote is free text kept apart from the tags, and prompt does not print it.
     */
    data class Recipe(
        val id: String,
        val title: String,
        val subtitle: String,
        val imageName: String,
        val servings: Int,
        val minutes: Int,
        val calories: Int,
        val proteinGrams: Int,
        val carbsGrams: Int,
        val fatGrams: Int,
        val dietTags: List<String>,
        val ingredients: List<String>,
        val steps: List<String>,
        val religiousNote: String,
    )

    /**
     * Order here is the order in which prompt lists exercises. route only asks whether any entry
     * has the id, so order does not affect routing. Every id below has a matching key in
     * trainingNotes.
     */
    val exercises = listOf(
        Exercise("squat", "Bodyweight squat", "Quads · glutes", "Bodyweight", listOf(
            "Stand with feet about shoulder-width apart.",
            "Bend knees and hips together, keeping heels grounded.",
            "Lower through a comfortable range, then stand tall.",
        ), "HYExerciseSquat"),
        Exercise("reverse-lunge", "Reverse lunge", "Quads · glutes", "Bodyweight", listOf(
            "Start tall with feet hip-width apart.",
            "Step one foot back and bend both knees with control.",
            "Press through the front foot to return; alternate sides.",
        ), "HYExerciseReverseLunge"),
        Exercise("incline-pushup", "Incline push-up", "Chest · triceps", "Stable bench", listOf(
            "Place hands on a stable elevated surface.",
            "Keep a straight line from head to heels.",
            "Bend elbows to lower your chest, then press away.",
        ), "HYExerciseInclinePushup"),
        Exercise("dumbbell-row", "Dumbbell row", "Back · biceps", "Dumbbell · bench", listOf(
            "Support one hand on a stable bench and hinge at the hips.",
            "Pull the dumbbell toward your hip without twisting.",
            "Lower slowly, then repeat on the other side.",
        ), "HYExerciseDumbbellRow"),
        Exercise("plank", "Forearm plank", "Core · shoulders", "Mat", listOf(
            "Set elbows beneath shoulders.",
            "Keep hips aligned with shoulders and heels.",
            "Breathe steadily while holding a comfortable position.",
        ), "HYExercisePlank"),
        Exercise("glute-bridge", "Glute bridge", "Glutes · hamstrings", "Mat", listOf(
            "Lie on your back with knees bent and feet flat.",
            "Press through your feet and raise hips without arching your back.",
            "Lower slowly with control.",
        ), "HYExerciseGluteBridge"),
    )

    /**
     * Every recipe has servings set to 1, so the stored nutrition is per serving. Tags list every
     * diet a dish fits rather than a single category: plant-based dishes also carry eggitarian and
     * nonvegetarian, and nonvegetarian appears on all six. Only the chickpea bowl and the tofu
     * stir-fry carry vegan, halal-compatible and kosher-compatible. Every id must be unique for
     * route's existence check to name one entry.
     */
    val recipes = listOf(
        Recipe("chickpea-quinoa-bowl", "Chickpea quinoa bowl", "A colorful plant-based lunch",
            "meal-chickpea-quinoa", 1, 15, 490, 18, 66, 17,
            listOf("vegan", "vegetarian", "eggitarian", "nonvegetarian", "halal-compatible", "kosher-compatible"),
            listOf("½ cup cooked quinoa", "¾ cup cooked chickpeas, drained", "1 cup cucumber, tomato and spinach", "1 tbsp tahini", "1 tbsp lemon juice", "1 tsp olive oil", "Water, pepper and herbs to taste"),
            listOf("Rinse the vegetables and cut into bite-sized pieces.", "Combine cooked quinoa, chickpeas and vegetables.", "Whisk tahini, lemon, olive oil and a little water. Toss through the bowl and season."),
            "Plant-based ingredients do not establish kosher or halal certification. Check packaged ingredients, preparation and any certification you require."),
        Recipe("tofu-vegetable-stir-fry", "Tofu vegetable stir-fry", "Crisp vegetables with rice",
            "meal-tofu-stirfry", 1, 20, 460, 25, 50, 18,
            listOf("vegan", "vegetarian", "eggitarian", "nonvegetarian", "halal-compatible", "kosher-compatible"),
            listOf("150 g firm tofu", "½ cup cooked brown rice", "2 cups broccoli, bell pepper and carrot", "2 tsp olive oil", "1 tbsp alcohol-free, reduced-sodium soy sauce", "1 tsp grated ginger", "1 clove garlic"),
            listOf("Drain tofu and cut into cubes; wash and slice vegetables.", "Heat oil in a pan. Cook tofu until lightly golden, turning regularly.", "Add vegetables, ginger and garlic; stir-fry until tender. Add soy sauce and serve with hot rice."),
            "Plant-based ingredients do not establish kosher or halal certification. Check packaged ingredients, preparation and any certification you require."),
        Recipe("yogurt-berry-oats", "Yogurt berry oats", "A simple make-ahead breakfast",
            "meal-yogurt-oats", 1, 5, 370, 25, 46, 10,
            listOf("vegetarian", "eggitarian", "nonvegetarian"),
            listOf("170 g plain Greek yogurt", "⅓ cup rolled oats", "½ cup berries", "1 tbsp chia seeds", "Water or milk to loosen"),
            listOf("Stir yogurt and oats together with a little water or milk.", "Top with washed berries and chia seeds.", "Serve immediately or cover and refrigerate overnight."),
            "Contains dairy. Check yogurt additives and certification; kosher meat–dairy separation and personal practice still apply. Halal status is not inferred."),
        Recipe("egg-spinach-toast", "Egg spinach toast", "Warm breakfast with greens",
            "meal-egg-toast", 1, 10, 350, 20, 33, 16,
            listOf("eggitarian", "nonvegetarian"),
            listOf("2 eggs", "2 small slices whole-grain bread", "1 cup spinach", "1 tsp olive oil", "Pepper and herbs to taste"),
            listOf("Wash spinach and soften in a pan with the oil.", "Add beaten eggs and stir until fully set.", "Toast the bread, top with eggs and spinach, and season."),
            "Check bread ingredients, egg inspection and any kosher or halal preparation requirements. No certification is implied."),
        Recipe("chicken-rice-bowl", "Chicken rice bowl", "A balanced, protein-rich lunch",
            "meal-chicken-rice", 1, 25, 520, 44, 54, 13,
            listOf("nonvegetarian"),
            listOf("120 g cooked chicken breast", "¾ cup cooked rice", "1½ cups mixed vegetables", "2 tsp olive oil", "Lemon juice and herbs to taste"),
            listOf("Cook chicken thoroughly using your usual food-safe method, then slice.", "Steam or sauté washed vegetables until tender.", "Arrange warm rice, chicken and vegetables in a bowl. Add olive oil, lemon and herbs."),
            "For halal or kosher practice, use appropriately certified chicken and ingredients with compliant preparation. Ordinary chicken is not assumed certified."),
        Recipe("salmon-potato-plate", "Salmon potato plate", "Roasted fish with greens",
            "meal-salmon-potato", 1, 30, 530, 32, 47, 25,
            listOf("nonvegetarian"),
            listOf("120 g salmon fillet", "200 g potatoes", "1½ cups green vegetables", "2 tsp olive oil", "Lemon and herbs to taste"),
            listOf("Heat the oven to 200°C. Wash and cut potatoes; toss with half the oil and roast until tender.", "Add salmon to a separate tray with remaining oil and herbs; cook thoroughly.", "Steam greens and serve with fish, potatoes and lemon."),
            "Fish rules and preparation requirements vary by practice. Verify species, sourcing, handling and any required kosher or halal certification."),
    )

    /**
     * Keyed by exercise id. prompt reads it with orEmpty, so an exercise without a key here is
     * still listed, just with an empty note after the dash. Each value follows the same four
     * parts: technique, an easier option, a progression, and what to ask about before choosing a
     * variation.
     */
    val trainingNotes = mapOf(
        "squat" to "Technique: keep feet planted and knees following the toes; lower only through a comfortable range. Easier: supported sit-to-stand from a stable chair. Progress: add controlled repetitions before load. Ask about knee, hip or back pain and balance limits before selecting a variation.",
        "reverse-lunge" to "Technique: step back with control, keep the front foot planted and return without twisting. Easier: hold a stable support and reduce depth. Progress: increase comfortable range before adding resistance. Ask about balance, knee or hip symptoms; use a supported alternative if unstable.",
        "incline-pushup" to "Technique: use a stable non-slip surface and move the trunk as one unit without letting the lower back sag. Easier: wall push-up. Progress: gradually lower the support height when form remains controlled. Ask about wrist or shoulder pain and avoid unstable furniture.",
        "dumbbell-row" to "Technique: brace on a stable support, hinge comfortably and draw the weight toward the hip without rotating the trunk. Easier: practise the movement without weight. Progress: add resistance gradually while maintaining control. Ask about shoulder or back symptoms; do not force a painful range.",
        "plank" to "Technique: place elbows below shoulders, keep hips aligned and breathe normally. Easier: supported incline or knees-down hold. Progress: extend a comfortable hold only while breathing and alignment stay steady. Ask about shoulder, back or abdominal symptoms; avoid breath holding and stop when form changes.",
        "glute-bridge" to "Technique: keep feet flat, raise hips through a comfortable range without arching the lower back, then lower slowly. Easier: use a smaller lift. Progress: increase controlled repetitions before harder variations. Ask about back or hip symptoms and avoid forcing height.",
    )

    /**
     * Appended verbatim near the end of prompt, after the recipe lines. It is plain text, so the
     * address inside it is passed on as written and never parsed or checked.
     */
    val trainingSafety =
        "General educational guidance, not rehabilitation clearance. Start with a manageable variation; stop for pain, dizziness, chest discomfort or unusual breathlessness and seek appropriate assessment. Ask about injuries, recent surgery, pregnancy and clinician restrictions when relevant. Repetitions, load and rest require individual adjustment. General strength principles: https://www.nhs.uk/live-well/exercise/how-to-improve-strength-flexibility/ . Source review: 2026-10-13; app-authored adaptations are not a quoted NHS program."
    /**
     * Also appended verbatim by prompt, on the line straight after trainingSafety, and likewise
     * never parsed.
     */
    val nutritionNotes =
        "Illustrative one-serving recipe, not a clinically calculated meal prescription. Listed energy and macros are rough estimates, not laboratory measurements or a complete micronutrient analysis; brands, drained/cooked weights, added oil and portion size change totals. Review every ingredient and package label for allergens and cross-contact; substitutions require recalculation. Diet tags do not establish allergy safety. General label guidance: https://www.fda.gov/food/nutrition-facts-label/using-nutrition-facts-label-and-myplate-make-healthier-choices . Allergen guidance: https://www.fda.gov/food/nutrition-food-labeling-and-critical-foods/food-allergies . Source review: 2026-10-13; these sources do not validate the recipe nutrient totals."

    /**
     * Ids are unique across the list, including the two vitamin D entries, which differ as
     * nutrient-VitaminD and vitamin-d. Entries whose ids start with nutrient- or diet- can be
     * reached by the short nutrient/ and diet/ link forms in route. The part after the prefix is
     * matched case-sensitively, so nutrient/Iron resolves but nutrient/iron does not. Order here
     * is the order of the reference lines in prompt.
     */
    val references = listOf(
        Reference("nutrient-Iron", "Iron", "Nutrients", "leaf.fill", "mg; supplement labels report elemental iron", "Supports haemoglobin and oxygen transport. Food examples: Dal, chana, rajma and leafy vegetables provide plant iron; meat and seafood offer other forms. Pair plant foods with vitamin-C foods such as citrus or peppers.", "Deficiency can cause anaemia and fatigue; these symptoms have many causes and need assessment. Too much supplemental iron can be dangerous, especially for children. Do not treat suspected deficiency without assessment.", "https://ods.od.nih.gov/factsheets/Iron-Consumer/", "Food-first education", "Plant iron is absorbed differently. Legume allergies and preparation matter; meat sourcing must match halal or kosher requirements.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("nutrient-VitaminB12", "Vitamin B12", "Nutrients", "leaf.fill", "mcg (micrograms)", "Supports nerves, blood cells and DNA formation. Food examples: Milk, curd, eggs, fish and meat; vegan choices require explicitly B12-fortified foods such as some plant drinks or nutritional yeast.", "Deficiency can cause anaemia and nerve problems, sometimes without anaemia. Absorption disorders can matter even with adequate food intake. No established upper limit does not mean more improves energy. Supplementation does not boost performance when status is adequate.", "https://ods.od.nih.gov/factsheets/VitaminB12-Consumer/", "Food-first education", "Unfortified plant foods are not reliable B12 sources. Check dairy, egg, fish and soy allergies and fortified-product labels.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("nutrient-VitaminD", "Vitamin D", "Nutrients", "leaf.fill", "mcg or IU; 1 mcg = 40 IU", "Helps calcium absorption and bone health. Food examples: Fatty fish, egg yolk and labelled fortified milk or plant drinks. Fortification varies; do not assume every milk or mushroom product supplies the same amount.", "Deficiency can weaken bones. Sun exposure and a wearable score cannot establish vitamin D status. Excess supplements can raise blood calcium and harm kidneys. Do not use high-dose regimens without medical guidance.", "https://ods.od.nih.gov/factsheets/VitaminD-Consumer/", "Food-first education", "Check fish, egg, milk or soy allergens. Vitamin D ingredient origins vary; verify vegan and religious suitability on the actual product.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("nutrient-Calcium", "Calcium", "Nutrients", "leaf.fill", "mg; elemental calcium on supplement labels", "Supports bones, muscles and nerve signalling. Food examples: Milk, curd, calcium-set tofu, some leafy greens and fortified drinks. Calcium content and absorption differ by food and preparation.", "Long-term inadequate intake can affect bone health; blood calcium alone does not describe dietary adequacy. Excess supplementation can cause problems and interfere with some medicines. Review total intake with a professional.", "https://ods.od.nih.gov/factsheets/Calcium-Consumer/", "Food-first education", "Vegan choices include labelled fortified drinks and suitable tofu. Check milk/soy allergies; lactose-free dairy still contains milk proteins.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("nutrient-Folate", "Folate · vitamin B9", "Nutrients", "leaf.fill", "mcg DFE; folic acid and food folate are not numerically interchangeable", "Supports cell division and DNA formation. Food examples: Dal, beans, leafy greens and citrus; some grain products contain added folic acid. Check fortification labels.", "Deficiency can cause anaemia. Pregnancy planning has specific needs requiring appropriate professional guidance. High folic-acid intake can conceal the anaemia of B12 deficiency while nerve damage progresses.", "https://ods.od.nih.gov/factsheets/Folate-Consumer/", "Food-first education", "Plant foods fit vegetarian and vegan patterns. Check legume allergies and ingredients in fortified grain products.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("nutrient-Magnesium", "Magnesium", "Nutrients", "leaf.fill", "mg; supplemental limits differ from food intake", "Supports muscle, nerve and energy-related processes. Food examples: Pulses, nuts, seeds, whole grains and leafy greens; Indian options include dal and whole-grain or millet dishes.", "Persistent low intake and some illnesses or medicines can affect status; symptoms are not diagnostic. Supplements can cause diarrhoea; kidney impairment raises the risk of accumulation. Medicines may interact.", "https://ods.od.nih.gov/factsheets/Magnesium-Consumer/", "Food-first education", "Many plant choices are vegan. Check nut, seed and legume allergies; millet dishes may include wheat or dairy.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("nutrient-Zinc", "Zinc", "Nutrients", "leaf.fill", "mg; elemental zinc", "Supports immune function, wound healing and normal growth. Food examples: Meat, seafood, dairy, beans, nuts and whole grains. Chana and rajma contribute within varied diets.", "Deficiency can affect growth and wound healing; these signs need clinical assessment. Long-term high supplemental intake can impair copper status. Zinc can interact with some antibiotics.", "https://ods.od.nih.gov/factsheets/Zinc-Consumer/", "Food-first education", "Plant-food phytates reduce absorption. Check shellfish, dairy, nut and legume allergies and suitable meat sourcing.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("nutrient-VitaminC", "Vitamin C", "Nutrients", "leaf.fill", "mg", "Supports collagen formation and improves absorption of plant iron. Food examples: Citrus, guava, peppers and other fruits and vegetables; amla can be part of varied Indian meals. Cooking and storage affect content.", "Severe deficiency causes scurvy; fatigue or gum symptoms alone do not establish deficiency. High supplement intake can cause gastrointestinal upset. Some medical conditions need specific advice.", "https://ods.od.nih.gov/factsheets/VitaminC-Consumer/", "Food-first education", "Fruit and vegetable choices fit vegan patterns. Check personal allergies and added sugars in juices or packaged amla products.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("diet-vegetarian", "Vegetarian", "Diet preferences", "leaf.fill", "Plant foods and dairy; eggs are excluded in this app's vegetarian filter.", "Dal, rice or roti, vegetables and curd. Weigh portions and include oil, sauces and accompaniments when logging.", "Check hidden egg, gelatin, stocks and animal rennet. Milk, wheat, soy, nuts and sesame can still be allergens.", "https://www.nin.res.in/dietaryguidelines2024.html", "Diet preference education", "Halal and kosher requirements can accompany another diet; compatibility is not certification.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("diet-vegan", "Vegan", "Diet preferences", "leaf.fill", "Plant foods; excludes dairy, eggs, meat, fish and other animal ingredients.", "Chana or tofu with rice, seasonal vegetables and fruit. Choose a suitable fortified drink if desired and record its exact label.", "Check fortification on the actual label. B12 needs deliberate planning; plant milks differ in protein, calcium and vitamin content. Vegan does not mean allergy-safe.", "https://www.nin.res.in/dietaryguidelines2024.html", "Diet preference education", "Halal and kosher requirements can accompany another diet; compatibility is not certification.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("diet-eggitarian", "Eggetarian", "Diet preferences", "leaf.fill", "Plant foods, dairy if chosen, and eggs; excludes meat and fish.", "Egg bhurji, roti and vegetables; adjust preparation and portion to your preferences. An egg meal can also include pulses and other plant foods.", "Confirm whether you include dairy. Egg and milk allergies are distinct. Check bread, dressings and prepared foods rather than relying on a dish name.", "https://www.nin.res.in/dietaryguidelines2024.html", "Diet preference education", "Halal and kosher requirements can accompany another diet; compatibility is not certification.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("diet-nonvegetarian", "Non-vegetarian", "Diet preferences", "leaf.fill", "May include meat, poultry, fish, eggs, dairy and plant foods according to your choices.", "Chicken or fish with rice or potatoes and vegetables. Include pulses and other foods for variety rather than treating every meal as a protein target.", "Specify excluded meats, fish or shellfish allergies and religious sourcing. Do not infer a food's nutrient values from cooked appearance or a photo.", "https://www.nin.res.in/dietaryguidelines2024.html", "Diet preference education", "Halal and kosher requirements can accompany another diet; compatibility is not certification.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("diet-halal", "Halal requirements", "Diet preferences", "leaf.fill", "An additional sourcing and preparation preference that can accompany a plant-based or mixed diet.", "Adapt a suitable recipe after checking each packaged ingredient and your required certification. Ingredient compatibility is not a halal certificate.", "Review certification where required, animal sourcing, gelatin, enzymes, alcohol-containing ingredients and preparation. The app does not certify products or resolve differences in religious practice.", "https://www.nin.res.in/dietaryguidelines2024.html", "Diet preference education", "Halal and kosher requirements can accompany another diet; compatibility is not certification.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("diet-kosher", "Kosher requirements", "Diet preferences", "leaf.fill", "An additional ingredient, certification and preparation preference.", "Choose a recipe and verify every ingredient and preparation step against your requirements. A vegetarian label alone does not establish kosher status.", "Confirm the certification and practice you follow, permitted species, meat–dairy separation, utensils and packaged additives. The app does not certify products or make religious determinations.", "https://www.nin.res.in/dietaryguidelines2024.html", "Diet preference education", "Halal and kosher requirements can accompany another diet; compatibility is not certification.", "Educational reference, not a diagnosis, personal target or prescription. Ask about allergies, actual portions, preparation and clinical restrictions. Do not invent food-composition values."),
        Reference("vitamin-d", "Vitamin D", "Supplements", "sun.max.fill", "Common supplement forms: D2 (ergocalciferol) and D3 (cholecalciferol). Strength and inactive ingredients vary by product.", "Vitamin D supports calcium absorption and normal bone function. A supplement is not a general longevity or disease-prevention guarantee.", "Too much can be harmful. Review total intake, medicines and any test results with a qualified clinician before choosing a dose.", "https://ods.od.nih.gov/factsheets/VitaminD-Consumer/", "Oral supplement", "Generic forms; strength and excipients require the actual label.", "Bone health evidence does not establish general longevity benefits. D3 sourcing may be animal-derived or lichen; verify dietary compatibility."),
        Reference("magnesium", "Magnesium", "Supplements", "pills", "Labels may name citrate, oxide or other magnesium compounds. Compare the declared elemental magnesium, not only the compound weight.", "Magnesium contributes to normal muscle and nerve function. Food sources and supplement products are not interchangeable by weight.", "Supplemental magnesium can cause digestive effects and interact with medicines. Kidney disease changes safety considerations; ask a clinician or pharmacist.", "https://ods.od.nih.gov/factsheets/Magnesium-Consumer/", "Oral supplement", "Elemental magnesium and salt weight are different label quantities.", "Some antibiotics and bisphosphonates interact; PPIs and diuretics can affect magnesium status. No universal sleep-benefit claim."),
        Reference("sunscreen", "Sunscreen & skin protection", "Skin & hair", "sun.max.fill", "Read the product's active ingredients, SPF, broad-spectrum and water-resistance labeling. Formulations differ across products and countries.", "Broad-spectrum sunscreen is one part of sun protection, alongside shade and protective clothing.", "Follow the actual label, including reapplication. An illustration cannot establish SPF or regulatory status.", "https://www.aad.org/public/everyday-care/sun-protection/shade-clothing-sunscreen/choosing-right-sunscreen", "Topical", "Finished-product SPF cannot be inferred from a filter ingredient.", "Choose broad-spectrum, water-resistant SPF 30+ protection; combine with shade and clothing. Regulatory availability differs by country."),
        Reference("minoxidil", "Topical minoxidil", "Skin & hair", "drop.fill", "Minoxidil is the active medicine. Concentration, vehicle and directions depend on the exact topical product.", "Topical minoxidil is used for certain patterns of hair loss. It is not a universal solution for every cause of shedding.", "Confirm the cause of hair loss and appropriate product with a clinician. Follow the label; do not substitute an oral product or apply to other body areas based on Coach advice.", "https://medlineplus.gov/druginfo/meds/a689003.html", "Topical scalp medicine", "Generic entry, not one verified product formula.", "Oral and topical products are not interchangeable. Chest pain, rapid heartbeat, faintness or swelling need prompt medical review; discuss pregnancy/breastfeeding and unexplained hair loss before use."),
        Reference("acetaminophen", "Acetaminophen / paracetamol", "Medicines", "pills", "Acetaminophen, also called paracetamol, may appear alone or in combination cold and pain products. Check every active ingredient.", "This medicine is used for pain and fever. Different brand names may contain the same active ingredient.", "Accidentally combining products can cause excessive intake and serious liver injury. Read all labels and ask a pharmacist; suspected overdose needs urgent medical care.", "https://medlineplus.gov/druginfo/meds/a681004.html", "Label-specific medicine route", "Acetaminophen and paracetamol are the same active ingredient.", "Combination cold/pain products can duplicate the ingredient. This library does not calculate a personal dose or identify a tablet from appearance."),
        Reference("sexual-wellness", "Sexual wellness & enhancement claims", "Wellness", "heart.fill", "Products marketed as natural enhancement may contain undeclared drug ingredients. A label or generated image cannot verify composition.", "Use this reference to evaluate claims and prepare a private discussion with a qualified clinician. This catalog makes no enlargement promise.", "FDA has identified hidden ingredients in products in this category. Avoid treating unverified marketing as evidence of safety or benefit.", "https://www.fda.gov/drugs/medication-health-fraud-notifications/sexual-enhancement-and-energy-product-notifications", "Claim education", "No verified enlargement formulation.", "Absence from an FDA warning list does not establish safety. No anatomical enlargement benefit is established by this reference."),
        Reference("creatine", "Creatine monohydrate", "Supplements", "dumbbell.fill", "Creatine monohydrate is the most widely studied supplemental form. Amounts and excipients depend on the product.", "Evidence supports some repeated high-intensity efforts and training adaptations; responses differ.", "Water-related weight gain and digestive effects can occur. Discuss medical conditions and medicines with a qualified clinician.", "https://ods.od.nih.gov/factsheets/ExerciseAndAthleticPerformance-HealthProfessional/", "Oral supplement", "Generic ingredient; no brand or dose endorsement.", "Evidence is not a promise of endurance improvement, longevity or anatomical enlargement. Study protocols are not personal prescriptions."),
        Reference("niacinamide", "Topical niacinamide", "Skin & hair", "drop.fill", "Niacinamide is a topical skin-care ingredient. Concentration, vehicle and other ingredients vary.", "AAD identifies niacinamide as an ingredient that may help oily or acne-prone skin.", "Tolerance depends on the complete formulation. Stop an irritating product and seek advice for persistent symptoms.", "https://www.aad.org/public/everyday-care/skin-care-secrets/routine/facial-masks-and-skin-care", "Topical cosmetic", "Generic ingredient; concentration not established for your product.", "This evidence does not establish a universal treatment or optimal concentration. Topical use is not equivalent to oral vitamin B3 supplementation."),
        Reference("retinoids", "Retinoids & retinol", "Skin & hair", "sparkles", "Retinol, adapalene, tretinoin and oral isotretinoin are distinct ingredients or medicines with different routes and indications.", "Some topical retinoids help acne, uneven pigmentation or fine lines, depending on the formulation.", "Irritation, dryness and sun sensitivity may occur. AAD advises against retinoids during pregnancy; discuss suitability with a dermatologist.", "https://www.aad.org/public/everyday-care/skin-care-secrets/anti-aging/retinoid-retinol", "Topical education; oral medicines are distinct", "Ingredient family, not an interchangeable formula.", "Oral isotretinoin must never inherit cosmetic instructions. Prescription status and suitability depend on the exact molecule and jurisdiction."),
    )

    /**
     * Returns a pair whose first value is exercise, recipe or reference and whose second is the
     * matched id. It returns null when the link is malformed, uses another scheme, carries extra
     * URI parts, or names nothing in the catalogs. The host picks the catalog, and the path minus
     * one leading slash is the id. For example, host exercise with path /squat gives exercise to
     * squat, and host diet with path /vegan gives reference to diet-vegan.
     */
    fun route(url: String): Pair<String, String>? {
        // Any exception thrown while parsing or reading the URI becomes null through getOrNull, so
        // callers never see a throw. The return null inside this inline lambda leaves route
        // itself, not just the lambda.
        return runCatching {
            // java.net.URI parses strictly, so input with spaces or other illegal characters
            // throws here and ends as null.
            val uri = URI(url)
            // The scheme comparison ignores case, and it yields false for a missing scheme, so
            // relative links are rejected. Any query, fragment, user info or explicit port makes
            // the link fail even when host and path would match. For example, the squat exercise
            // link with ?x=1 appended returns null.
            if (!uri.scheme.equals("healthyantra", true) || uri.rawQuery != null || uri.rawFragment != null || uri.userInfo != null || uri.port != -1) return null
            // getPath gives the decoded path, and removePrefix strips at most one leading slash. A
            // path of /squat/extra gives the id squat/extra, which matches nothing, and a link
            // with no path gives an empty id, which also matches nothing.
            val id = uri.path.removePrefix("/")
            // Host matching is exact and case-sensitive, unlike the scheme check. An unknown host,
            // or a URI with no host, falls to else and yields null. Each branch returns its pair
            // only after confirming that an entry with that id exists, so a non-null result always
            // names a real entry. The nutrient and diet branches build the prefixed id first and
            // report it under the reference kind.
            when (uri.host) {
                "exercise" -> if (exercises.any { it.id == id }) "exercise" to id else null
                "recipe" -> if (recipes.any { it.id == id }) "recipe" to id else null
                "reference" -> if (references.any { it.id == id }) "reference" to id else null
                // nutrient and diet links resolve to references whose id is prefixed with the host
                "nutrient", "diet" -> "${uri.host}-$id".let { candidate ->
                    if (references.any { it.id == candidate }) "reference" to candidate else null
                }
                else -> null
            }
        }.getOrNull()
    }

    /**
     * Finds candidate links in free text, keeps those route accepts, and drops repeats while
     * keeping the order of first appearance. A match stops at whitespace, a closing parenthesis,
     * an angle bracket or a double quote, so a Markdown link yields just the URI inside its
     * parentheses. A full stop after a bare link becomes part of the id, so that link fails route
     * and is dropped. The pattern is case-sensitive and lowercase, so only lowercase scheme text
     * is found. Two spellings of one target, such as nutrient/Iron and reference/nutrient-Iron,
     * become the same pair and appear once.
     */
    fun links(text: String): List<Pair<String, String>> =
        Regex("healthyantra://[^\\s)<>\\\"]+").findAll(text)
            .mapNotNull { route(it.value) }
            .distinct()
            .toList()

    /**
     * Rebuilt on every read from the current lists, so its text always matches the catalog
     * contents. Each section is joined with newlines and then given an explicit newline, because
     * joinToString adds nothing after its last item. Every link it writes uses the host-and-id
     * form that route resolves directly, so passing any of these link URIs to route returns the
     * matching entry.
     */
    val prompt: String
        get() = buildString {
            // The leading newline keeps this block off the last line of any text it is appended
            // to.
            append("\nLOCAL LIBRARIES: When recommending a listed exercise or recipe, include its exact Markdown link. Never invent local URLs.\n")
            // A fixed header line. The reference lines follow directly, with no blank line between
            // them.
            append("EDUCATIONAL REFERENCE LIBRARY: Use explanations, never prescriptions or product identification. Source review 2026-10-13.\n")
            // One line per reference in list order. The title is the link text and the id goes
            // into the reference host form. Fields follow fixed labels separated by single spaces,
            // and category and icon are not printed.
            append(references.joinToString("\n") { reference ->
                "[${reference.title}](healthyantra://reference/${reference.id}). Composition: ${reference.composition} Evidence: ${reference.overview} Caution: ${reference.caution} Route: ${reference.route} Label scope: ${reference.labelScope} Limits: ${reference.limitations} Source: ${reference.source}"
            })
            // Ends the last reference line, since joinToString leaves no trailing separator.
            append("\n")
            // An exercise missing from trainingNotes still gets a line, ending in the dash and a
            // space. For the squat entry, the line is its linked title followed by the squat note.
            append(exercises.joinToString("\n") { "[${it.title}](healthyantra://exercise/${it.id}) — ${trainingNotes[it.id].orEmpty()}" })
            // Ends the last exercise line before the recipe section begins.
            append("\n")
            // dietTags are joined with the default comma-and-space separator, and only calories
            // and protein are printed. Carbohydrate, fat, minutes, ingredients and steps stay out
            // of the prompt. For the chickpea bowl, this reads as its six tags followed by
            // approximately 490 kcal and 18 g protein per serving.
            append(recipes.joinToString("\n") { recipe ->
                "[${recipe.title}](healthyantra://recipe/${recipe.id}) — ${recipe.dietTags.joinToString()}, approximately ${recipe.calories} kcal and ${recipe.proteinGrams} g protein per serving"
            })
            // The first newline ends the last recipe line, and the second puts nutritionNotes on
            // its own line after trainingSafety.
            append("\n$trainingSafety\n$nutritionNotes")
            // The final line, with no trailing newline. Its diet definitions match the tags used
            // in recipes: the yogurt oats, which contain dairy but no eggs, are tagged vegetarian
            // but not vegan, and the egg toast is tagged eggitarian but not vegetarian.
            append("\nMatch dietary preferences and allergies. Vegetarian excludes eggs, eggitarian permits eggs, vegan excludes eggs and dairy. Halal/kosher compatible tags indicate ingredient compatibility only, never certification; verify preparation and packaged ingredients. Nutrition is estimated. Illustrations are general form guidance, not personalized technique assessment. Keep sets/reps/rest beside exercise links.")
        }
}
