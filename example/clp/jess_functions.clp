;; List helpers of the enumeration and the requirement scores
(deffunction nth-subset$ (?k ?list)   ; the elements of ?list whose bit is set in ?k, in order
  (bind ?out (create$)) (bind ?i 1)
  (while (<= ?i (length$ ?list))
    (if (= (mod ?k 2) 1) then (bind ?out (create$ ?out (nth$ ?i ?list))))
    (bind ?k (integer (/ ?k 2))) (bind ?i (+ ?i 1)))
  (return ?out))
(deffunction nth-assignment$ (?k ?n ?options)   ; ?n elements of ?options: the digits of ?k in base (length$ ?options)
  (bind ?m (length$ ?options)) (bind ?out (create$)) (bind ?i 1)
  (while (<= ?i ?n)
    (bind ?out (create$ ?out (nth$ (+ (mod ?k ?m) 1) ?options)))
    (bind ?k (integer (/ ?k ?m))) (bind ?i (+ ?i 1)))
  (return ?out))
(deffunction all-used (?orbits ?assignment)   ; TRUE when every orbit holds a payload
  (foreach ?o ?orbits (if (not (member$ ?o ?assignment)) then (return FALSE)))
  (return TRUE))
(deffunction requirement-score (?v ?th ?sc ?type)
  ;; LIB: 0 below the first threshold, the first score at it, linear up to the second score at the
  ;; second threshold and above. SIB: the same on negated values (thresholds from worst to best).
  (bind ?t1 (nth$ 1 ?th)) (bind ?t2 (nth$ 2 ?th)) (bind ?s1 (nth$ 1 ?sc)) (bind ?s2 (nth$ 2 ?sc))
  (if (eq ?type SIB) then (bind ?v (- 0 ?v)) (bind ?t1 (- 0 ?t1)) (bind ?t2 (- 0 ?t2)))
  (if (< ?v ?t1) then (return 0.0))
  (if (>= ?v ?t2) then (return ?s2))
  (return (+ ?s1 (/ (* (- ?s2 ?s1) (- ?v ?t1)) (- ?t2 ?t1)))))
